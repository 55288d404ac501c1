/*
 * Tells the player how many special tickets are needed and offers a way to get more. Get tickets
 * closes the dialog and opens FunWithMathOfferActivity with the userId extra; Close only closes
 * it.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravator.mathcash.FunWithMathOfferActivity;
import com.bravator.mathcash.R;

public class NotEnoughSpecialTicketsDialog extends Dialog {

    private String userId;
    private int tickets;

    /**
     * Only stores the values; the views are built in onCreate, which Dialog runs when the dialog
     * is first shown.
     */
    public NotEnoughSpecialTicketsDialog(Context context, String userId, int tickets) {
        super(context);
        this.userId = userId;
        this.tickets = tickets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_not_enough_special_tickets);

        TextView textViewMessage = findViewById(R.id.dialog_not_enough_special_tickets_tv_message);
        Button buttonGetTickets = findViewById(R.id.dialog_not_enough_special_tickets_btn_get_tickets);
        Button buttonClose = findViewById(R.id.dialog_not_enough_special_tickets_btn_close);

        // With tickets = 3 the text reads "You need 3 special tickets to play."
        textViewMessage.setText("Not enough special tickets. You need " + tickets
                + " special tickets to play. Complete offers to get more.");

        buttonGetTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(getContext(), FunWithMathOfferActivity.class);
                intent.putExtra("userId", userId);
                getContext().startActivity(intent);
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

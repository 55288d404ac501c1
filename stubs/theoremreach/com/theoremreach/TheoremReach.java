// Stand-in for the TheoremReach survey SDK (not served by the registry). A plain stand-in: no
// survey is ever available and the reward center opens and closes at once.
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.util.Log;

public class TheoremReach {

    private static final TheoremReach INSTANCE = new TheoremReach();

    private TheoremReach() {
    }

    public static TheoremReach initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
        return INSTANCE;
    }

    public static TheoremReach getInstance() {
        return INSTANCE;
    }

    public boolean isSurveyAvailable() {
        return false;
    }

    public void showRewardCenter() {
        Log.i("TheoremReach", "reward center opened and closed (stand-in)");
    }

    public void onResume(Activity activity) {
    }

    public void onPause() {
    }
}

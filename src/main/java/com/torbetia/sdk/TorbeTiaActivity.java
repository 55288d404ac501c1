package com.torbetia.sdk;

/**
 * The wall activity that KiwiOWClientInner starts and the manifest declares; its code is in
 * TorbeTiaActivityImpl.
 */
public class TorbeTiaActivity extends TorbeTiaActivityImpl {
}

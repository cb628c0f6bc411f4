package com.lib

import android.app.Activity

/**
 * Base of the PIN screens. A plain Activity, so that AppLockActivity's
 * requestWindowFeature(Window.FEATURE_NO_TITLE) takes effect on the window it draws in.
 */
abstract class PinActivity : Activity()

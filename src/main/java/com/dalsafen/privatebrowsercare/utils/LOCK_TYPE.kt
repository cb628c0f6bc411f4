/*
 * Names the four passcode screen steps, from unlocking to changing.
 */
package com.dalsafen.privatebrowsercare.utils

/** The step the passcode screen is asked to run; sent as the "lock_type" extra. */
enum class LOCK_TYPE {
    UNLOCK, CREATE_PASSWORD, CONFIRM_PASSWORD, CHANGE_PASSWORD
}

/*
 * Maps each PIN key to an int; KeyboardView shows the digit keys' values as their labels.
 */
package com.lib.enums

/**
 * A key of the PIN keyboard. A digit's value is the digit; clear has a value no digit has.
 */
enum class KeyboardButtonEnum(val buttonValue: Int) {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_CLEAR(-1)
}

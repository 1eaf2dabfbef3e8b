/*
 * Stand-in for MaterialStyledDialogs 1.x (com.github.javiersantos:MaterialStyledDialogs, not served):
 * the speed of the dialog's window animation.
 */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Duration {
    /**
     * Only FAST is defined here; the library's enum also has NORMAL and SLOW.
     */
    FAST
}

package com.velbedex.libs.FormWizard.Utility;

public class MathUtils {

    /**
     * Làm tròn giá trị đến số chữ số thập phân cho trước (round to that many decimals).
     */
    public double onDround(double value, double decimals) {
        double _factor = Math.pow(10, (int) decimals);
        return Math.round(value * _factor) / _factor;
    }
}

package com.selravan.sports.util;

/**
 * BMI math. Weights are in jin (0.5 kg), heights in cm.
 */
public class CalcUtils {
    private static final float JIN_PER_KG = 2;

    /**
     * Weight in jin that gives the BMI at the height.
     */
    public static float weightForBmi(float bmi, float heightCm) {
        float meters = heightCm / 100;
        return bmi * meters * meters * JIN_PER_KG;
    }

    /**
     * BMI of the weight in jin at the height.
     */
    public static float bmiForWeight(float weight, float heightCm) {
        float meters = heightCm / 100;
        return weight / JIN_PER_KG / (meters * meters);
    }
}

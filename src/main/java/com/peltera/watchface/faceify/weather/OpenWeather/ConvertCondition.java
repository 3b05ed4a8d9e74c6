/*
 * Maps an OpenWeather numeric condition id onto this app's own condition code through a single
 * static lookup. ConvertConditionResult tests the id against a chain of inclusive ranges and
 * single values and returns the code of the one that matches; an id that matches nothing yields
 * 3200.
 */
package com.peltera.watchface.faceify.weather.OpenWeather;

public class ConvertCondition {

    /**
     * The ranges are inclusive and none overlap, so the order of the tests does not change the
     * result; for example 503 fails the 500-501 test, passes 502-504 and returns 12.
     */
    public static int ConvertConditionResult(int openWeatherCondition) {

        // Every branch below, the final else included, reassigns result, so this starting value is
        // never what gets returned.
        int result = 11;

        if (openWeatherCondition >= 200 && openWeatherCondition <= 232) {
            result = 4;
        } else if (openWeatherCondition >= 300 && openWeatherCondition <= 321) {
            result = 9;
        } else if (openWeatherCondition >= 500 && openWeatherCondition <= 501) {
            result = 11;
        } else if (openWeatherCondition >= 502 && openWeatherCondition <= 504) {
            result = 12;
        } else if (openWeatherCondition == 511) {
            result = 10;
        } else if (openWeatherCondition >= 520 && openWeatherCondition <= 521) {
            result = 11;
        } else if (openWeatherCondition >= 522 && openWeatherCondition <= 531) {
            result = 12;
        } else if (openWeatherCondition == 600) {
            result = 14;
        } else if (openWeatherCondition == 601) {
            result = 16;
        } else if (openWeatherCondition == 602) {
            result = 41;
        } else if (openWeatherCondition >= 611 && openWeatherCondition <= 612) {
            result = 8;
        } else if (openWeatherCondition >= 615 && openWeatherCondition <= 620) {
            result = 5;
        } else if (openWeatherCondition >= 621 && openWeatherCondition <= 622) {
            result = 10;
        } else if (openWeatherCondition >= 701 && openWeatherCondition <= 771) {
            result = 15;
        } else if (openWeatherCondition == 781) {
            result = 2;
        } else if (openWeatherCondition == 800) {
            result = 32;
        } else if (openWeatherCondition >= 801 && openWeatherCondition <= 804) {
            result = 44;
        } else if (openWeatherCondition >= 900 && openWeatherCondition <= 902) {
            result = 2;
        } else if (openWeatherCondition == 903) {
            result = 25;
        } else if (openWeatherCondition == 904) {
            result = 36;
        } else if (openWeatherCondition == 905) {
            result = 24;
        } else if (openWeatherCondition == 906) {
            result = 17;
        } else if (openWeatherCondition == 951) {
            result = 44;
        } else if (openWeatherCondition >= 952 && openWeatherCondition <= 955) {
            result = 20;
        } else if (openWeatherCondition == 956) {
            result = 24;
        } else if (openWeatherCondition >= 957 && openWeatherCondition <= 959) {
            result = 24;
        } else if (openWeatherCondition == 960) {
            result = 37;
        } else if (openWeatherCondition == 961 || openWeatherCondition == 962) {
            result = 2;
        } else {
            result = 3200;
        }

        return result;

    }

}

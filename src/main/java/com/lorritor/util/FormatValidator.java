package com.lorritor.util;

import java.util.regex.Pattern;

/**
 * Checks a Chinese name (Han characters, parts joined by a middle dot) and an 18-character
 * resident ID number whose last character is the ISO 7064 MOD 11-2 check of the first 17 digits.
 */
public class FormatValidator {
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    /**
     * Weight i equals 2^(17-i) mod 11; for example, the first is 131072 mod 11 = 7 and the last is
     * 2.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: remainder 0 gives '1', 2 gives 'X', and 10 gives '2'.
     */
    private static final String CHECKS = "10X98765432";

    public static boolean isValidName(String name) {
        // The 2 to 30 limit counts chars; every Han character in the pattern range is one char.
        return name != null && name.length() >= 2 && name.length() <= 30 && NAME.matcher(name).matches();
    }

    public static boolean isValidIdNumber(String idNumber) {
        if (idNumber == null || !ID_NUMBER.matcher(idNumber).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The pattern has already ensured the first 17 characters are digits, so each term
            // uses 0 to 9.
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // A lowercase x is accepted as the check character X.
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }
}

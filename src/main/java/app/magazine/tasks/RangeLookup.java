package app.magazine.tasks;

import java.util.ArrayList;

public class RangeLookup {

    /**
     * An exact, case-insensitive key match wins. Otherwise keys are read as floats, and each
     * adjacent pair forms an inclusive range that returns the value at the lower index; when no
     * range matches, the last value is returned. For example, with keys 1,5,10 and values a,b,c:
     * "7" gives b, "5.0" gives a and "12" gives c.
     */
    private String findInRange(String targetValue, ArrayList<String> keyList, ArrayList<String> valueList) {
        boolean isValueFound = false;
        String matchedValue = "";

        // First try to find an exact match
        for (int i = 0; i < keyList.size(); i++) {
            if (targetValue.equalsIgnoreCase(keyList.get(i))) {
                isValueFound = true;
                matchedValue = valueList.get(i);
                break;
            }
        }

        // If no exact match was found, try to find in range
        if (!isValueFound) {
            for (int i = 0; i < keyList.size() - 1; i++) {
                // A non-numeric target or key throws NumberFormatException here.
                float currentValue = Float.parseFloat(targetValue);
                float lowerBound = Float.parseFloat(keyList.get(i));
                float upperBound = Float.parseFloat(keyList.get(i + 1));

                if (currentValue <= upperBound && currentValue >= lowerBound) {
                    isValueFound = true;
                    matchedValue = valueList.get(i);
                    break;
                }
            }

            // Outside every range: fall back to the last value
            if (!isValueFound) {
                matchedValue = valueList.get(valueList.size() - 1);
            }
        }

        return matchedValue;
    }

    public String lookup(String targetValue, ArrayList<String> keyList, ArrayList<String> valueList) {
        return findInRange(targetValue, keyList, valueList);
    }
}

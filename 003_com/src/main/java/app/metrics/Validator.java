package app.metrics;

import android.text.TextUtils;

import java.util.List;

public class Validator {

    /**
     * The holder class creates the instance when getInstance first touches it.
     */
    private static class InstanceHolder {
        private static final Validator INSTANCE = new Validator();
    }

    private Validator() {
    }

    public static Validator getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isValidText(String text) {
        // Empty is valid but null is not; otherwise the default-charset byte length must be under
        // 160 and no char may be below 48 ('0').
        if ("".equals(text)) {
            return true;
        } else if (text == null) {
            return false;
        }
        return text.getBytes().length < 160 && allCharsAtLeast(text, 48);
    }

    public boolean isValidShortCode(String code) {
        return !TextUtils.isEmpty(code)
                && code.length() < 16
                && allCharsAtLeast(code, 48);
    }

    public boolean isValidTail(List<String> tail) {
        if (tail == null) {
            return false;
        } else if (tail.size() <= 1) {
            return true;
        } else {
            // The loop starts at index 1, so the first element is never checked, and lists of size
            // 0 or 1 pass.
            for (int i = 1; i < tail.size(); i++) {
                String token = tail.get(i);
                if (TextUtils.isEmpty(token) || !allCharsAtLeast(token, 48)) return false;
            }
            return true;
        }
    }

    private boolean allCharsAtLeast(String text, int ch) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < ch) return false;
        }
        return true;
    }

    public int getMaxCount() {
        return 8;
    }

    public int getBufferSize() {
        return 128;
    }

    public int getMaxLength() {
        return 512;
    }

    public boolean isTotalBytesValid(List<String> entries) {
        if (entries == null || entries.size() <= 0) return false;

        int total = 0;
        // A null element throws NullPointerException; the byte total must stay under 256.
        for (String entry : entries) {
            total += entry.getBytes().length;
        }

        return total < 256;
    }

}

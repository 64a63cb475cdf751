package com.bravano.vvportal.alipay;

import android.text.TextUtils;

/**
 * The answer of Alipay's PayTask.pay: {@code resultStatus={9000};memo={...};result={...}}.
 * resultStatus 9000 is paid, 8000 is being processed, 4000 failed, 6001 cancelled by the user,
 * 6002 network error. result is the paid order string ("" unless paid).
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Parts are split only before the next known key, so a ';' inside a value stays in it.
        for (String part : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result={")) {
                result = getValue(part, "result");
            }
        }
    }

    /** The value between the braces after key={, or "" when the part does not end with '}'. */
    private static String getValue(String part, String key) {
        if (!part.endsWith("}")) {
            return "";
        }
        return part.substring(key.length() + 2, part.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

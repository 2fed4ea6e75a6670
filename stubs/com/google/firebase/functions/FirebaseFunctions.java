// Stand-in for Firebase Functions (the project's cloud functions, and the mail server behind sendMailFunction).
package com.google.firebase.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    /** Every mail that sendMailFunction accepted, oldest first. */
    public static final List<Map<?, ?>> sentMails = new ArrayList<>();
    /** Functions that can't be reached (the device is offline): a test's own setting. */
    public static final Set<String> unreachable = new HashSet<>();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    /**
     * Only getCurrentTimeStamp and sendMailFunction answer here, and both are computed on the
     * device, whereas the library sends every call to the deployed function over HTTPS.
     */
    static Object run(String name, Object data) throws FirebaseFunctionsException {
        if (unreachable.contains(name))
            throw new FirebaseFunctionsException("UNAVAILABLE");
        if (name.equals("getCurrentTimeStamp")) {
            Map<String, Object> time = new HashMap<>();
            time.put("milliseconds", System.currentTimeMillis());
            return time;
        }
        if (name.equals("sendMailFunction")) {
            Object to = data instanceof Map ? ((Map<?, ?>) data).get("email") : null;
            if (to == null || to.toString().isEmpty())
                throw new FirebaseFunctionsException("No recipient e-mail");
            sentMails.add(new HashMap<>((Map<?, ?>) data));
            return "Mail sent to " + to;
        }
        throw new FirebaseFunctionsException("NOT_FOUND");
    }
}

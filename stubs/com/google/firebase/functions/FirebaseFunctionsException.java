// Stand-in for Firebase Functions' FirebaseFunctionsException (the project's cloud functions): a failed call.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    /**
     * This exception carries only a message, while the library's exception also has an error code.
     */
    FirebaseFunctionsException(String message) {
        super(message);
    }
}

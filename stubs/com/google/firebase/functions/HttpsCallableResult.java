// Stand-in for Firebase Functions' HttpsCallableResult (the project's cloud functions): what a function answered.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

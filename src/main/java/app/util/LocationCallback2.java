package app.util;

import com.solteto.meoraemp.beans.JobBean;

/**
 * Callback with a single method that receives a JobBean result.
 */
public interface LocationCallback2 {
    void onLocationResult(JobBean locationResult);
}

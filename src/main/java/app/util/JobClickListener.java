/*
 * Single-method callback carrying the tapped job's bean to its handler.
 */
package app.util;

import com.solteto.meoraemp.beans.JobBean;

/**
 * Told which job's card was tapped.
 */
public interface JobClickListener {
    void onJobClicked(JobBean job);
}

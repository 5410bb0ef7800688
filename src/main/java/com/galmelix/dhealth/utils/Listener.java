package com.galmelix.dhealth.utils;

import java.util.List;

/**
 * Hears how an image upload ended: the uploaded addresses, one address or message, or an error.
 */
public interface Listener {
    void onResults(List<String> finalUrlList);

    void onResult(String finalUrl);

    void onError(String message);
}

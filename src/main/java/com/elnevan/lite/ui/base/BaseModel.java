package com.elnevan.lite.ui.base;

import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;

/**
 * A model of the MVP screens: it reaches the server through the app's one API service.
 */
public interface BaseModel {
    APIService apiService = ServiceGenerator.getApiService();
}

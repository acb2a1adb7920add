package com.esri.core.tasks.ags.identify;

import com.esri.core.internal.http.auth.AuthenticatedHttpBase;
import com.esri.core.io.UserCredentials;

/**
 * <p>
 * Use IdentifyTask to discover features at a location. 
 * </p>
 */
public class IdentifyTask {
    private String url;

    /**
     * Creates a new IdentifyTask.
     * 
     * @param url      
     *            the String url of a map service
     */
    public IdentifyTask(String url) {
        // This URL replaces the parameters' own URL on every execute.
        this.url = url;
    }

    /**
     * Creates a new IdentifyTask
     * 
     * @param url
     *            the url of a MapService
     * @param uc  
     *            the user credentials the access security protected resources
     */
    public IdentifyTask(String url,UserCredentials uc) {
        this.url = url;
        // Credentials are keyed by this exact URL, before "/identify" is added during validation.
        AuthenticatedHttpBase.storeCredentials(url,uc);
    }

    /**
     * Gets a set of identified features or raster catalog items based on the
     * input parameters. Identify applies to a single map service only.
     * 
     * @param param
     *            Contains all parameters need to issue a identify request.
     * @return all identified features satisfying the query criteria
     * @throws Exception
     *             reports any error to the user.
     */
    public IdentifyResult[] execute(IdentifyParameters param) throws Exception {
        // Overwrites the URL in the caller's parameters, so the same object used with another task
        // is sent to that task's service.
        param.params.setUrl(url);
        return new IdentifyRequest(param.params).fetchResults();
    }
}

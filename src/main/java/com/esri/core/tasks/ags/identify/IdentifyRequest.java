/*
 * Runs an identify request and turns the JSON reply into IdentifyResult objects. The constructor
 * rejects null parameters and calls validate(), which may append "/identify" to the URL, so
 * fetchResults always works from checked state. fetchResults sends the URL and generated
 * parameters through JsonServiceClient, reads the top-level object and keeps only the entries of
 * its "results" array.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.internal.http.auth.JsonServiceClient;
import com.esri.core.io.EsriServiceException;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

final class IdentifyRequest extends com.esri.core.internal.tasks.ServiceTask<IdentifyResult[]> {

  private static final long serialVersionUID = 1L;


    /**
     * Constructs a new Identify request with custom parameters.
     * 
     * @param queryParams
     *            The parameters need to issue the identify request.
     */
    private IdentifyRequest(IdentifyParameterState queryParams, byte dummy) {
        super(queryParams, null);
        if (queryParams == null) {
            throw new EsriServiceException(
                    "The identify task requires input parameters");
        }
        // Validation happens at construction, so an invalid parameter set fails before any network
        // call, and its URL fix-up stays in the stored state.
        queryParams.validate();
        this.setParameters(queryParams);
    }
    
    public IdentifyRequest(IdentifyParameterState queryParams) {
    	this(queryParams,(byte)0);
    }
    
    /**
     * Returns the IdentifyResult[]. Calling this function executes the Identify request.
     */
    @Override
    public final IdentifyResult[] fetchResults() throws Exception {

        ArrayList<IdentifyResult> items = new ArrayList<IdentifyResult>();

        JsonParser jp = JsonServiceClient.getJson(parameters.getUrl(), parameters.generateRequestParams());

        if (!com.esri.core.internal.util.JsonUtil.isObjectStart(jp))
            throw new EsriServiceException(
                            "Unable to parse the Identify result Response.");
        // Iterates the top-level fields. Each element of "results" goes to IdentifyResult.parse,
        // which consumes the whole object, so the inner loop resumes on the next array token.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken(); // move to value

            if ("results".equals(fieldName)) {
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    IdentifyResult result = new IdentifyResult();
                    result.parse(jp);
                    items.add(result);
                }

            } else {
                // Any other field is skipped, including a nested object or array.
                jp.skipChildren();
            }

        }
        jp.close();
        // A reply with no "results" field or an empty array yields an empty array, not null.
        return items.toArray(new IdentifyResult[0]);
    }    
}

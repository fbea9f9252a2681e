/*
 * Builds a proxy for the Lambda interface, bound to the Asia Pacific (Singapore) region and to
 * credentials read from the mobile client.
 */
package com.aws.lamda.v1;

import android.content.Context;

import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.amazonaws.regions.Regions;

public class LamdaHelper {

    public static AWSLambda createLamda(Context ctx){
        // Credentials are fetched once and wrapped in a static provider, so the proxy keeps them
        // as they were at creation time.
        LambdaInvokerFactory factory = LambdaInvokerFactory.builder()
                .region(Regions.AP_SOUTHEAST_1)
                .credentialsProvider(new StaticCredentialsProvider(AWSMobileClient.getInstance().getCredentials()))
                .context(ctx)
                .build();
        return factory.build( AWSLambda.class);
    }
}

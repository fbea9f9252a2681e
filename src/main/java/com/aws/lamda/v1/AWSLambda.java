/*
 * Declares the remote functions the client calls. LambdaInvokerFactory turns each annotated method
 * into a remote invocation that sends a request message and maps the reply into the typed
 * response.
 */
package com.aws.lamda.v1;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;

public interface AWSLambda {

    @LambdaFunction
    LamdaWithUserDataAndPayloadRespMessage payExchange(LamdaReqMessage lamdaReqMessage);

    @LambdaFunction
    LamdaWithUserDataAndPayloadRespMessage payReward(LamdaReqMessage lamdaReqMessage);

    @LambdaFunction
    LamdRespWithUserDataMessage payGPNotify(LamdaReqMessage lamdaReqMessage);

    @LambdaFunction
    LamdRespWithUserDataMessage bindUserCoreData(LamdaReqMessage lamdaReqMessage);



}

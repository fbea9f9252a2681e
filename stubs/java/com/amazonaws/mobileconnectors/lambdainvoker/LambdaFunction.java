// Stand-in for the AWS Android SDK's lambdainvoker module (com.amazonaws:aws-android-sdk-lambda is
// not served): marks an interface method that LambdaInvokerFactory turns into a Lambda invocation.
// The function invoked is functionName(), or the method's name when that is empty.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {

    /** Name (or ARN) of the Lambda function; empty means the method's name. */
    String functionName() default "";
}

// Stand-in for the host's marker of customer-scoped REST methods (the stand-in host acts on requireCustomerID:
// such a method is answered 400 when the X-Customer header is missing or empty).
package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface CustomerSegmented {

    boolean requireCustomerID() default false;

    boolean hasCustomerScope() default true;
}

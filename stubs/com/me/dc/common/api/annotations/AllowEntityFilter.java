// Stand-in for the host's marker of REST methods whose answer may be filtered (the stand-in host does not act on it).
package com.me.dc.common.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface AllowEntityFilter {
}

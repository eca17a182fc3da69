/*
 * Turns a Status into the exception to throw: a ResolvableApiException when the status carries a
 * resolution, otherwise a plain ApiException.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class ApiExceptionFactory
{
  public static ApiException createException(Status status)
  {
    if (status.hasResolution()) {
      return new ResolvableApiException(status);
    }
    return new ApiException(status);
  }
}

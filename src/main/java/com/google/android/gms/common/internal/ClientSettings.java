/*
 * Holds the settings a client is built with: an optional account, the calling and real client
 * package names, the requested scopes, per-API scope sets and the sign-in options. The constructor
 * freezes the scope sets and precomputes their union in allScopes. The nested Builder fills only
 * the account, the package names and the scopes, and passes no per-API configs. Only sessionId can
 * change after construction.
 */
package com.google.android.gms.common.internal;

import android.accounts.Account;
import android.view.View;

import androidx.collection.ArraySet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.SignInOptions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class ClientSettings
{
  @Nullable
  private final Account account;
  private final String callingPackage;
  private final Set<Scope> allScopes;
  private final SignInOptions clientCallbacks;
  private final String realClientPackageName;
  private final Set<Scope> scopes;
  private Integer sessionId;
  private final Map<Api<?>, ScopeContainer> serviceConfigs;
  
  public ClientSettings(@Nullable Account account, Set<Scope> scopes, Map<Api<?>, ScopeContainer> serviceConfigs, int flags, View view, String callingPackage, String realClientPackageName, SignInOptions clientCallbacks, boolean enabled)
  {
    this.account = account;
    // A null set becomes the empty set; otherwise this is a read-only view, so later changes to
    // the caller's set still show through getScopes.
    this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
    if (serviceConfigs == null) {
      serviceConfigs = Collections.emptyMap();
    }
    this.serviceConfigs = serviceConfigs;
    this.callingPackage = callingPackage;
    this.realClientPackageName = realClientPackageName;
    this.clientCallbacks = clientCallbacks;
    // Own scopes plus the scopes of every configured service.
    Set<Scope> combinedScopes = new HashSet<>(this.scopes);
    // Every container's scopes must be non-null, or addAll throws NullPointerException. Example:
    // own scopes {A} and one API with {A, B} give allScopes {A, B}.
    for (ScopeContainer container : serviceConfigs.values()) {
      combinedScopes.addAll(container.scopes);
    }
    // Unlike scopes, this is a copy taken now, so later changes to the input sets do not reach it.
    allScopes = Collections.unmodifiableSet(combinedScopes);
  }
  
  @Nullable
  public final Integer getSessionId()
  {
    return sessionId;
  }
  
  @Nullable
  public final Account getAccount()
  {
    return account;
  }
  
  public final void setSessionId(Integer sessionId)
  {
    this.sessionId = sessionId;
  }
  
  @Nullable
  public final String getCallingPackage()
  {
    return callingPackage;
  }
  
  public final Set<Scope> getScopes()
  {
    return scopes;
  }
  
  public final Account getAccountOrDefault()
  {
    if (account != null) {
      return account;
    }
    // With no account set, each call builds a new placeholder account of type com.google rather
    // than returning null.
    return new Account("<<default account>>", "com.google");
  }
  
  @Nullable
  public final String getRealClientPackageName()
  {
    return realClientPackageName;
  }
  
  public final Set<Scope> getAllScopes()
  {
    return allScopes;
  }
  
  public final SignInOptions getClientCallbacks()
  {
    return clientCallbacks;
  }
  
  public static final class Builder
  {
    @Nullable
    private Account account;
    private String callingPackage;
    private ArraySet<Scope> scopes;
    private String realClientPackageName;
    private SignInOptions clientCallbacks = SignInOptions.zaa;
    
    public final ClientSettings build()
    {
      // A Builder whose addScopes was never called passes null scopes, which the constructor turns
      // into an empty set.
      return new ClientSettings(account, scopes, null, 0, null, callingPackage, realClientPackageName, clientCallbacks, false);
    }
    
    public final Builder setCallingPackage(String callingPackage)
    {
      this.callingPackage = callingPackage;
      return this;
    }
    
    public final Builder addScopes(Collection<Scope> newScopes)
    {
      // The set is created on first use and grows across calls; duplicate scopes collapse.
      if (scopes == null) {
        scopes = new ArraySet<>();
      }
      scopes.addAll(newScopes);
      return this;
    }
    
    public final Builder setRealClientPackageName(String realClientPackageName)
    {
      this.realClientPackageName = realClientPackageName;
      return this;
    }
    
    public final Builder setAccount(@Nullable Account account)
    {
      this.account = account;
      return this;
    }
  }
  
  public static final class ScopeContainer
  {
    public Set<Scope> scopes;
  }
}

// Stand-in for Play services' GoogleApiClient (play-services-base needs the Play services app, missing on this host); the app only stores one.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}

// Stand-in for Firebase Remote Config's settings class, which can't be had here: only named as a type.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
}

// Stand-in for the Unity engine's UnityPlayer (Unity can't run here): only the member that the
// plug-ins read, the activity that the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

/*
 * A lazily created shared instance that sends any method name and string argument to the Unity
 * GameObject named NativeMessager via UnitySendMessage.
 */
package com.quadania.bob;

import com.unity3d.player.UnityPlayer;

public class CallUnityHelper {
    private static CallUnityHelper instance;
    private String targetObject = "NativeMessager";

    public static CallUnityHelper getInstance() {
        if (instance == null) {
            instance = new CallUnityHelper();
        }
        return instance;
    }

    public void CallBack(String methodname, String info) {
        UnityPlayer.UnitySendMessage(this.targetObject, methodname, info);
    }
}

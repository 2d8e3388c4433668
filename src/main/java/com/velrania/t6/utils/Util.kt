/*
 * Checks ActivityManager's running process list to see whether this app's package has a process at
 * all, and whether that process runs at foreground importance. Both helpers match processes by
 * comparing the process name with the package name.
 */
package com.velrania.t6.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

class Util {
    companion object{
        @JvmStatic
        fun isTopActivity(mContext:Context):Boolean{
            //判断应用程序在前后台活动的工具类
            val am=mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses=am.runningAppProcesses
            for(appProcess in appProcesses){
                Log.d("hasNext",mContext.packageName)
                // Only the first process named like the package decides the result.
                // IMPORTANCE_FOREGROUND gives true and any other importance gives false, without
                // checking later entries.
                if(appProcess.processName==mContext.packageName){
                    if(appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        Log.d("Trace","在前台!")
                        return true
                    }else{
                        Log.d("Trace","在后台台2!")
                        return false
                    }
                }
            }
            Log.d("Trace","在后台台1!")
            return false
        }
        @JvmStatic
        fun isAppAlive(mContext:Context):Boolean{
            //判断应用程序的进程是否存活的
            val activityManager=mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val procInfos=activityManager.runningAppProcesses
            var isAppRunning=false
            for (info in procInfos){
                // Any matching process counts as alive, whatever its importance.
                if(info.processName==mContext.packageName){
                    isAppRunning=true
                    break
                }
            }
            return isAppRunning
        }
    }
}

package com.velrania.t6.utils

import android.content.Context

/**
 * The app's settings, kept as strings in one SharedPreferences file.
 */
class ConfigPro {
    companion object{
        // The site address the main screen loads.
        const val _url="url"
        // The address WelcomeActivity posts to; when unset it uses the one written in its code.
        const val domainServiceUrl="domain_service_url"
        private const val FILE="config"
        private fun prefs(mContext:Context)=mContext.getSharedPreferences(FILE,Context.MODE_PRIVATE)
        @JvmStatic
        fun get_url():String{
            return _url
        }
        @JvmStatic
        fun get(mContext:Context,key:String):String?{
            return prefs(mContext).getString(key,null)
        }
        @JvmStatic
        fun put(mContext:Context,key:String,value:String){
            prefs(mContext).edit().putString(key,value).apply()
        }
        @JvmStatic
        fun remove(mContext:Context,key:String){
            prefs(mContext).edit().remove(key).apply()
        }
    }
}

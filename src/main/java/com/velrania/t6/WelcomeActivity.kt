/*
 * Shows a splash screen for three seconds, then opens MainActivity and closes itself. Meanwhile it
 * posts id=5 to a lookup address and saves the first returned string in ConfigPro under the key
 * from ConfigPro.get_url(). The timer does not wait for the request, so the saved value may arrive
 * after MainActivity has started. A failed call or an unreadable reply removes that key.
 */
package com.velrania.t6

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.velrania.t6.models.HttpData2
import com.velrania.t6.utils.ConfigPro
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_USER

        setContentView(R.layout.activity_welcome)

        fnGetUrlFromHttp()

        Handler().postDelayed({
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            finish()
        }, 3000)
    }
    fun fnGetUrlFromHttp(){

        // The address comes from ConfigPro under domainServiceUrl and falls back to the fixed
        // default when that lookup yields null.
        val toGetUrlAddress=ConfigPro.get(applicationContext,ConfigPro.domainServiceUrl) ?: "https://domain-service.example/api/GetDomain"
        // 1.创建OkHttpClient对象
        val okHttpClient = OkHttpClient()
        //2.创建请求参数
        val formBody = FormBody.Builder().add("id", "5").build()
        //3.创建request
        val request = Request.Builder()
            .method("POST", formBody)
            .url(toGetUrlAddress)
            .build()
        //4.将request封装为Call
        val call = okHttpClient.newCall(request)
        //5.执行Call

        call.enqueue(object : Callback {
            // OkHttp runs both callbacks on its own background thread, not on the main thread.
            override fun onFailure(call: Call, e: IOException) {
                Log.d("TraceHttp",e.message.toString())
                ConfigPro.remove(applicationContext,ConfigPro.get_url())
            }

            override fun onResponse(call: Call, response: Response) {
                val res=response.body.string()
                Log.d("TraceHttp",response.toString())
                try {
                    var data = Gson().fromJson(res, HttpData2::class.java)
                    // For a reply such as {"code":0,"list":["a","b"],"msg":""} this picks "a"; an
                    // empty list stores an empty string rather than removing the key.
                    var urlString=data.list.getOrNull(0)
                    if(urlString==null)
                        urlString=""
                    ConfigPro.put(applicationContext,ConfigPro.get_url(),urlString)
                    Log.d("TraceHttp",urlString)
                } catch (e: Exception) {
                    // Invalid JSON ends up here. So does a reply with no list, because Gson leaves
                    // that field null despite its type and getOrNull then throws.
                    Log.d("TraceHttp",e.message.toString())
                    ConfigPro.remove(applicationContext,ConfigPro.get_url())
                }
            }
        })
    }



}

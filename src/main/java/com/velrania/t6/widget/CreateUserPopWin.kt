/*
 * Shows a popup built from the operating-floor layout whose four image buttons all report clicks
 * to one caller-supplied listener. The constructor inflates and wires everything, so show can
 * place the popup at once at absolute coordinates and hide dismisses it.
 */
package com.velrania.t6.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import com.velrania.t6.R

class CreateUserPopWin (mContext: Activity, itemsOnClick:View.OnClickListener?) : PopupWindow(){
    private val mContext : Context = mContext
    private val view : View
    private val btn_refresh : ImageButton
    private val btn_back : ImageButton
    private val btn_clear : ImageButton
    private val btn_home : ImageButton

    init {
        view = LayoutInflater.from(this.mContext).inflate(R.layout.activity_operating_floor, null)
        setContentView(view)
        btn_refresh = view.findViewById(R.id.refresh)
        btn_back = view.findViewById(R.id.back)
        btn_clear = view.findViewById(R.id.clear)
        btn_home = view.findViewById(R.id.home)
        // Since one listener serves all four buttons, it must tell them apart by view id.
        btn_refresh.setOnClickListener(itemsOnClick)
        btn_back.setOnClickListener(itemsOnClick)
        btn_clear.setOnClickListener(itemsOnClick)
        btn_home.setOnClickListener(itemsOnClick)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Outside touches plus focus let a tap elsewhere or the back key close the popup.
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * The x and y values are offsets from the top-left corner of the window that holds parent.
     */
    fun show(parent: View, x: Int, y: Int){
        showAtLocation(
            parent,
            Gravity.TOP or Gravity.LEFT,
            x,
            y
        )
    }

    fun hide(){
        dismiss()
    }


}

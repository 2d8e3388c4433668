/*
 * Shows the activity_operating_floor layout and nothing else; it keeps no state.
 */
package com.velrania.t6

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class OperatingFloorActivity:AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operating_floor)
    }
}

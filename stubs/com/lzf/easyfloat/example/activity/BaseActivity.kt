// Stand-in for the base activity of the floating-window library's example app, which no registry serves:
// an activity like the app's other screens and nothing more.
package com.lzf.easyfloat.example.activity

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()

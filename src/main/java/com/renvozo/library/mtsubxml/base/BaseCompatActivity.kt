package com.renvozo.library.mtsubxml.base

import androidx.appcompat.app.AppCompatActivity

/** The subscription screens' base activity (AppCompat, so the windows' themes and fragments work). */
abstract class BaseCompatActivity : AppCompatActivity()

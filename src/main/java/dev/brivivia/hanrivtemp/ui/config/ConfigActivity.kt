package dev.brivivia.hanrivtemp.ui.config

import androidx.appcompat.app.AppCompatActivity

/**
 * Named by utils.DataHolder; nothing starts it.
 */
class ConfigActivity : AppCompatActivity()

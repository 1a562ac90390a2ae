package com.gartaro.mobileappkit;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shared base type that LSCloudLoginActivity extends; it adds no behaviour.
 */
public abstract class AGartaroActivity extends AppCompatActivity
{
   // This class is intentionally empty
}

package app.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base for activities; it adds no behaviour to AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity 
{
}

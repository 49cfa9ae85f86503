/*
 * An activity on PPBaseActivity that adds no behaviour of its own.
 */
package com.pelvenor.app.activity;

import com.pelvenor.app.PPBaseActivity;

public class CommentNewDetailActivity extends PPBaseActivity {
}

/*
 * Callback contract for a dialog's positive and negative buttons, each receiving the dialog.
 */
package com.bellelor.sape;

import android.content.DialogInterface;

public interface DialogClickInterface {

	
	abstract void  onClickPositiveButton(DialogInterface dialog, int id);
	abstract void  onClickNegativeButton(DialogInterface dialog, int id);
}

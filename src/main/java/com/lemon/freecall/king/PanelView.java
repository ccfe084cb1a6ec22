package com.lemon.freecall.king;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card table view (@id/panel). Main joins itself to the view and to its renderer in onCreate.
 */
public class PanelView extends View
{
	public Main main;
	public CardTableRenderer board = new CardTableRenderer();

	public PanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		board.drawBoard(canvas);
	}
}

package com.lemon.freecall.king;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * The card table view (@id/panel). Main joins itself to the view and to its renderer in onCreate;
 * a touch while a game is in progress is handed to Main.PutDown.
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

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN || main == null || !main.gameInProgress)
		{
			return super.onTouchEvent(event);
		}
		int moved = main.PutDown((int) event.getX(), (int) event.getY());
		if (main.CheckMoveListToEmpty())
		{
			// A run over an empty column: ask whether the single card or the whole run goes.
			new AlertDialog.Builder(getContext()).setTitle(R.string.move_to_empty)
					.setPositiveButton(R.string.move_single, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							afterMove(main.DoCheckOverToEmpty(true));
						}
					}).setNegativeButton(R.string.move_all, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							afterMove(main.DoCheckOverToEmpty(false));
						}
					}).setCancelable(false).show();
		}
		else if (moved == -1)
		{
			Toast.makeText(getContext(), getContext().getString(R.string.too_many_cards,
					main.GetWantMoveCount(), main.GetCanMoveCount()), Toast.LENGTH_LONG).show();
		}
		afterMove(moved);
		return true;
	}

	private void afterMove(int moved)
	{
		if (moved > 0)
		{
			main.playSound(4);
			main.AutoTo();
			if (main.IsSucceed())
			{
				Toast.makeText(getContext(), R.string.win_message, Toast.LENGTH_LONG).show();
				main.recordWin();
			}
			else if (main.IsNoWay())
			{
				Toast.makeText(getContext(), R.string.noway_message, Toast.LENGTH_LONG).show();
			}
		}
		invalidate();
	}
}

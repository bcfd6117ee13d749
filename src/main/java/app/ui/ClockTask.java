/*
 * Refreshes the status-bar texts that every PagedCanvas shares: while loading it builds an
 * animated loading text in statusText, otherwise it writes the current time into clockText. It
 * then repaints the displayed screen if that is a PagedCanvas. PagedCanvas.setLoading schedules
 * and cancels it.
 */
package app.ui;

import java.util.TimerTask;

public final class ClockTask extends TimerTask {

	private final PagedCanvas screen;
	private StringBuffer loadingText;
	private int loadingStep;

	ClockTask(PagedCanvas screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void run() {

		if (PagedCanvas.loading) {

			if (loadingText == null) {
				this.loadingText = new StringBuffer(screen.strings.getString("general.loading"));
				this.loadingStep = 0;
			} else if (loadingStep == 0) {
				loadingText.delete(0, loadingText.length());
				loadingText.append(screen.strings.getString("general.loading"));
			}

			loadingText.append(" .");
			PagedCanvas.statusText = this.loadingText.toString();
			this.loadingStep++;
			// After five ticks the step returns to 0, so the text cycles from one to five dots.
			if (this.loadingStep > 4) {
				this.loadingStep = 0;
			}
		} else {
			PagedCanvas.clockText = PagedCanvas.currentTime() + this.screen.strings.getString("general.clock.pm");
		}

		if (PagedCanvas.display.getCurrent() instanceof PagedCanvas) {
			((PagedCanvas) PagedCanvas.display.getCurrent()).repaint();
		}
	}

}

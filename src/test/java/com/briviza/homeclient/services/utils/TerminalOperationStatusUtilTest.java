/*
 * Checks that setTerminalOperationStatusTexts, given a container in the updating phase at error
 * level with a CONFIG_DIFF_ERROR, puts that error's localization key into the status level info
 * while leaving the status and info texts untouched.
 */
package com.briviza.homeclient.services.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.briviza.homeclient.operations.OperationError;
import com.briviza.homeclient.operations.OperationErrorContainer;
import com.briviza.homeclient.operations.OperationPhase;
import com.briviza.homeclient.operations.OperationStatusLevel;
import com.briviza.homeclient.operations.TerminalOperationStatusContainer;
import com.garvatix.plugins.TerminalBasicInfo;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TerminalOperationStatusUtilTest {

	/** An error while the operation runs shows as its tooltip; the progress texts stay. */
	@Test
	void errorDuringARunningOperationSetsItsTooltipAndKeepsTheProgressTexts() {
		TerminalOperationStatusContainer container = new TerminalOperationStatusContainer();
		container.setOperationPhase(OperationPhase.UPDATING_DEVICE);
		container.setStatus("operationStatus.inProgress");
		container.setInfo("operationPhase.updating");
		// Error level plus a recorded error is what should produce the tooltip, while the phase
		// still shows a running update.
		container.setOperationStatusLevel(OperationStatusLevel.ERROR);
		container.addOperationError(new OperationErrorContainer(OperationError.CONFIG_DIFF_ERROR));
		TerminalBasicInfo tbi = new TerminalBasicInfo("000000000000042", false, "T", null, Map.of(), null);

		// The third argument is null, so the method has to produce the texts without it.
		new TerminalOperationStatusUtil().setTerminalOperationStatusTexts(container, tbi, null);

		// The tooltip is the error's localization key, not a translated text.
		assertEquals(OperationError.CONFIG_DIFF_ERROR.getLocalizationKey(), container.getOperationStatusLevelInfo());
		assertEquals("operationStatus.inProgress", container.getStatus());
		assertEquals("operationPhase.updating", container.getInfo());
	}
}

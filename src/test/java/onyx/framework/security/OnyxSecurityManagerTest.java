package onyx.framework.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import onyx.framework.security.Definitions.Application;
import onyx.framework.security.Definitions.CutterSupport;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.Definitions.LicenseError;
import onyx.framework.ui.OnyxApp;
import onyx.security.provider.ProviderFactory;
import onyx.security.provider.empty.NoProvider;

/**
 * With no key the programs get NoProvider from ProviderFactory and ask it through
 * OnyxSecurityManager: it lets the cut server cut, grants LAYOUT only in Java-only mode and
 * never a licence count or a layout feature.
 */
class OnyxSecurityManagerTest
{
    /**
     * The Java-only flag is static; it is reset so other tests start outside Java-only mode.
     */
    @AfterEach
    void leaveJavaOnlyMode()
    {
        OnyxApp.setRunJavaOnly(false);
    }

    @Test
    void noKeyAnswersAsNoProviderThroughTheSecurityManager()
    {
        // The cut server and the layout start in Java-only mode, as with --javaonly
        OnyxApp.setRunJavaOnly(true);
        OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.CUTSERVER);
        IProvider provider = OnyxSecurityManager.getProvider();
        assertSame(NoProvider.getInstance(), provider);
        // As CUTSERVER the contour cutter is allowed.
        assertTrue(provider.isCutterSupported(CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER));

        // Reinitializing changes the answers of the same provider object: they follow the
        // application installed last.
        OnyxSecurityManager.initialize(ProviderFactory.getProvider(), OnyxSecurityManager.Application.LAYOUT);
        assertEquals(OnyxSecurityManager.Application.LAYOUT, OnyxSecurityManager.getApplication());
        assertTrue(provider.isApplicationSupported(Application.APPLICATION_LAYOUT));
        assertFalse(provider.isApplicationSupported(Application.APPLICATION_SERVER));
        assertFalse(provider.isCutterSupported(CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER));
        // No licence count: the layout's check still refuses it
        assertEquals(0, provider.getLicenses(Application.APPLICATION_LAYOUT, 1));
        assertFalse(provider.isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_PRINT));
        assertEquals(LicenseError.LICENSE_ERR_NOT_SUPPORTED, provider.getLastLicenseError());
        assertFalse(provider.isTrial());

        // Outside Java-only mode not even the layout is granted
        OnyxApp.setRunJavaOnly(false);
        // The flag is read on each call, so turning it off after initialize changes the answer.
        assertFalse(provider.isApplicationSupported(Application.APPLICATION_LAYOUT));
        assertEquals(LicenseError.LICENSE_ERR_NOT_SUPPORTED, provider.activateLicense("1234"));
        // Fully qualified: this is the framework's SecurityException, not
        // java.lang.SecurityException.
        assertThrows(onyx.framework.jni.exceptions.SecurityException.class, () -> provider.unlockLicense("code", false));
    }

    @Test
    void licenceAskedBeforeAnyProviderIsInstalledThrows()
    {
        // Null clears the installed provider; getProvider then throws rather than returning null.
        OnyxSecurityManager.initialize(null, null);
        assertThrows(OnyxSecurityManager.MissingSecurityStrategyException.class, OnyxSecurityManager::getProvider);
    }
}

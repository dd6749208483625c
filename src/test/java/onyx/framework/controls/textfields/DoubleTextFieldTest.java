/*
 * Sets the field to -5.0 and deletes the three characters after the minus sign; text made of a
 * sign alone must read back as 0.0.
 */
package onyx.framework.controls.textfields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class DoubleTextFieldTest
{
    @Test
    void aSignLeftAfterDeletingTheDigitsReadsAsZero() throws BadLocationException
    {
        DoubleTextField field = new DoubleTextField();
        field.setValue(-5.0);
        field.getDocument().remove(1, 3); // "-5.0" becomes "-"
        assertEquals(0.0, field.getValue());
    }
}

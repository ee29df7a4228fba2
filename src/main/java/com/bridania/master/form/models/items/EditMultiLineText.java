/*
 * Declares no members of its own, so it carries exactly the data of EditLineText.
 */
package com.bridania.master.form.models.items;

public class EditMultiLineText extends EditLineText {
}

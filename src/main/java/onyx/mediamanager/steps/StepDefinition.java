/*
 * Lists the wizard's steps. Each step pairs a fixed identifier with a title and headline that the
 * constructor looks up through StepUtils using resource keys. Steps show their title wherever they
 * are converted to text.
 */
package onyx.mediamanager.steps;

/**
 * This enum outlines the step definitions.
 * Each describes a step's identifier, its title and headline.
 *
 */
public enum StepDefinition {
    ADD_EDIT_MODE_STEP("AddEditModeStep", "add_edit_mode_title", "add_edit_mode_headline"),
    ADD_MODE_STEP("AddModeStep", "add_mode_title", "add_mode_headline"),
    BLACK_GENERATION_STEP("BlackGenerationStep", "blackgenerationprofile_step_title", "blackgenerationprofile_step_headline"),
    CALIBRATION_SWATCH_STEP("CalibrationSwatchStep", "calibration_swatch_step_title", "calibration_swatch_step_headline"),
    EDIT_MEDIA_STEP("EditMediaStep", "edit_existing_media_title", "edit_existing_media_headline"),
    G7_CALIBRATION_STEP("G7CalibrationSwatchStep", "g7_calibration_swatch_step_title", "g7_calibration_swatch_step_headline"),
    G7_VALIDATION_STEP("G7ValidationStep", "g7_validation_step_title", "g7_validation_step_headline"),
    GREY_BALANCE_PROFILE_STEP("GreyBalanceProfileStep", "greybalanceprofile_step_title", "greybalanceprofile_step_headline"),
    GREY_BALANCE_TABLE_STEP("GreyBalanceTableStep", "greybalancetable_step_title", "greybalancetable_step_headline"),
    ICC_SWATCH_STEP("ICCSwatchStep", "icc_swatch_step_title", "icc_swatch_step_headline"),
    ICC_REVISED_SWATCH_STEP("ICCRevisedSwatchStep", "icc_revised_swatch_step_title", "icc_revised_swatch_step_headline"),
    INK_LIMITS_SWATCH_STEP("InkLimitsSwatchStep", "inklimits_swatch_step_title", "inklimits_swatch_step_headline"),
    NEW_INK_RESTRICTIONS_STEP("NewInkRestrictionsStep", "restrictions_step_title", "restrictions_step_headline"),
    /**
     * Shares its title and headline keys with NEW_INK_RESTRICTIONS_STEP, so the two look the same
     * and differ only by id. The success, finished and transition steps form similar pairs.
     */
    INK_RESTRICTIONS_STEP("InkRestrictionsWrapperStep", "restrictions_step_title", "restrictions_step_headline"),
    MEDIA_ADD_MODE_SUCCESS_STEP("MediaAddModeSuccessStep", "mode_creation_success_title", "mode_creation_success_headline"),
    MEDIA_EDIT_MODE_SUCCESS_STEP("MediaEditModeSuccessStep", "mode_edited_success_title", "mode_edited_success_headline"),
    /**
     * The title key here is select_media, not a key in the usual title form.
     */
    MEDIA_FOR_MODE_STEP("MediaForModeStep", "select_media", "media_for_mode_headline"),
    MEDIA_SETTINGS_STEP("MediaSettingsStep", "basic_settings_step_title", "basic_settings_step_headline"),
    MODE_CREATED_FINISHED_STEP("ModeCreateFinishedStep", "mode_creation_success_title", "mode_creation_success_headline"),
    MODE_EDIT_FINISHED_STEP("ModeEditFinishedStep", "mode_edited_success_title", "mode_edited_success_headline"),
    MODE_SETTINGS_STEP("ModeSettingsStep", "define_basic_settings_step_title", "define_basic_settings_step_headline"),
    NEW_MEDIA_GROUP_STEP("NewMediaGroupStep", "new_media_group_step_title", "new_media_group_headline"),
    NEW_MEDIA_STEP("NewMediaStep", "new_media_step_title", "new_media_headline"),
    PRINTER_SETTINGS_STEP("PrinterSettingsStep", "printer_media_settings", "printer_media_settings_colon"),
    PRINT_TEST_IMAGE_STEP("PrintTestImageStep", "test_image_step_title", "test_image_step_headline"),
    RECALIBRATION_SWATCH_STEP("RecalibrationSwatchStep", "recalibrate_swatch_step_title", "recalibrate_swatch_step_headline"),
    SELECT_MODE_STEP("SelectModeStep", "select_mode_step_title", "select_mode_headline"),
    TRANSITION_CONTROL_STEP("TransitionControlStep", "transition_control_step_title", "transition_control_step_headline"),
    TRANSITIONS_STEP("TransitionsStep", "transition_step_title", "transition_step_headline"),
    VAR_DOT_TRANSITION_STEP("VarDotTransitionsStep", "transition_step_title", "transition_step_headline");


    /**
     * Stored exactly as given, while name and description hold resolved text rather than keys.
     */
    private String id;
    private String name;
    private String description;

    /**
     * Constructor.
     * @param id the step's identifier.
     * @param titleKey the properties key for the step's title.
     * @param descriptionKey the properties key for the step's headline.
     */
    StepDefinition(String id, String titleKey, String descriptionKey) {
        // The text is resolved once, when each constant is built. getName and getDescription
        // return these stored strings, not fresh lookups.
        this.id = id;
        this.name = StepUtils.getString(titleKey);
        this.description = StepUtils.getString(descriptionKey);
    }

    public String getID() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the localized title, so a step placed in a combo box or joined into a string shows
     * its title.
     */
    public String toString() {
        return this.getName();
    }
}

/*
 * Presents the HTTP transport settings in a view and turns the user's edits back into an
 * HttpConfiguration. The constructor loads a default configuration, picks the HTTP entry from the
 * supplied array (falling back to that default) and fetches the supported locales. The view must
 * call onStart first, because view, logo and uploadForms are only set there. initView copies the
 * current configuration into the view and into the logo and uploadForms fields, which the logo
 * selector and forms editor later replace through their onCompleted callbacks. getConfiguration
 * combines view state with those two fields, and applyChanges stores the result as the new current
 * configuration.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.inet.mft.management.client.gui.ConfigurationLoader;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.filechooser.FileSelector;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Listens to four sources: the view's button actions, the logo file selector, the locale picker
 * and the forms editor; each child presenter reports back through its onCompleted or onCancelled
 * overload.
 */
public class HttpConfigurationPresenter implements HttpConfigurationView.Listener, FileSelector.Listener,
                                                   LocalePresenter.Listener, FormsPresenter.Listener {

    private final FileSelector logoFileSelector;
    private final LocalePresenter localePresenter;
    private final FormsPresenter formsPresenter;

    private final HttpConfiguration defaultConfiguration;
    private final Locale[] locales;

    /**
     * Stays null until onStart, so every method that touches the view needs onStart to have run.
     */
    private HttpConfigurationView view;
    private HttpConfiguration configuration;
    /**
     * Pending forms and logo are kept here rather than in the view; getConfiguration reads them
     * from these fields.
     */
    private Form[] uploadForms;
    private byte[] logo;

    public HttpConfigurationPresenter(FileSelector logoFileSelector, LocalePresenter localPresenter,
                                      FormsPresenter formsPresenter, EventContext ec, Configuration[] configuration)
                                                          throws Exception {
        Assert.notNull(logoFileSelector);
        this.logoFileSelector = logoFileSelector;
        Assert.notNull(localPresenter);
        this.localePresenter = localPresenter;
        Assert.notNull(formsPresenter);
        this.formsPresenter = formsPresenter;
        // Any failure while loading, including Errors, is rethrown as a checked Exception wrapping
        // the cause.
        try {
            ConfigurationLoader loader = new ConfigurationLoader(ec);
            defaultConfiguration = (HttpConfiguration) loader.load().findConfiguration(HttpConfiguration.class);
            // findConfiguration falls back to defaultConfiguration, so this must come after the
            // default is loaded.
            this.configuration = findConfiguration(configuration);
            locales = new ClientDataEvent(ec).dispatch().getSupportedLocales();
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    public void onStart(HttpConfigurationView httpConfigurationView) {
        this.view = httpConfigurationView;
        initView();
    }

    public void onChangeLogo(HttpConfigurationView view) {
        logoFileSelector.selectFile(this);
    }

    public void onAddLanguage(HttpConfigurationView view) {
        // Offers only supported locales that NameNotExists accepts against the languages already
        // in the view, sorted; the choice arrives in onCompleted(LocalePresenter, Locale).
        localePresenter.selectLocale(getFreeLocales(view.getLanguages()), this);
    }

    public void onResetLanguages(HttpConfigurationView view) {
        // Replaces the whole list, so languages added since the last reset or apply are dropped.
        view.setLanguages(defaultConfiguration.getLanguages());
    }

    public void onShowForms() {
        formsPresenter.showForms(uploadForms, this);
    }

    public HttpConfiguration getConfiguration() {
        // The logo comes from the field, not the view, because the view only displays it.
        return new HttpConfiguration(view.getLanguages(), new ByteArrayShell(logo), view.getAutoLogoutTimeout(),
                view.getConnectionTimeout(), view.getRedirectionUrl(), view.getShowButtonsShortcuts(),
                view.getShowTransferType(), view.getShowLoginInfo(), view.getShowAccountLink(),
                view.getShowSearch(), view.getDocumentViewerEnabled(), view.getUseFlashUploadComponent(), uploadForms);
    }

    public void discardChanges() {
        // Reloads from the last applied configuration, so unapplied logo and form changes are
        // discarded along with the view edits.
        initView();
    }

    public void applyChanges() {
        configuration = getConfiguration();
    }

    public void onCompleted(FileSelector fileSelector, File file) {
        try {
            byte[] data = loadData(file);
            // The view is updated before the field, so if loading or display fails the previously
            // held logo stays in place.
            view.setLogo(data);
            logo = data;
        } catch (Exception e) {
            view.showLoadLogoError(e);
        }
    }

    public void onCancelled(FileSelector fileSelector) {
    }

    public void onCompleted(LocalePresenter localePresenter, Locale locale) {
        // The new language copies the first language of the applied configuration, not the view's
        // list, so that configuration needs at least one language.
        TaggedProperties properties = configuration.getLanguages()[0];
        // The tag is the language code only; for example, Locale("de", "DE") gives the tag "de",
        // while the display name depends on the default locale.
        TaggedProperties newLanguage = new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), properties);
        view.addLanguage(newLanguage);
    }

    public void onCancelled(LocalePresenter localePresenter) {
    }

    private HttpConfiguration findConfiguration(Configuration[] configuration) throws Throwable {
        // Instance matches elements of the HttpConfiguration class; a null result means the array
        // had none.
        HttpConfiguration httpConfiguration =
            (HttpConfiguration) Algorithms.find(configuration, new Instance(HttpConfiguration.class));
        return httpConfiguration == null
               ? defaultConfiguration
               : httpConfiguration;
    }

    private void initView() {
        logo = configuration.getLogoBytes();
        uploadForms = configuration.getUploadForms();

        view.setLanguages(configuration.getLanguages());
        view.setLogo(configuration.getLogoBytes());
        view.setAutologoutTimeout(configuration.getAutoLogoutTimeout());
        view.setRedirectionUrl(configuration.getRedirectionUrl());
        view.setConnectionTimeout(configuration.getConnectionTimeout());
        view.setShowButtonsShortcuts(configuration.getShowButtonsShortcuts());
        view.setShowTransferType(configuration.getShowTransferType());
        view.setShowLoginInfo(configuration.getShowLoginInfo());
        view.setShowAccountLink(configuration.getShowAccountLink());
        view.setShowSearch(configuration.getShowSearch());
        view.setDocumentViewerEnabled(configuration.getDocumentViewerEnabled());
        view.setUseFlashUploadComponent(configuration.getUseFlashUploadComponent());

    }

    private byte[] loadData(File file) throws IOException {
        // The stream is opened outside the try, so a failed open leaves nothing to close; the
        // in-memory output stream needs no closing.
        FileInputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            IOTools.copy(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            IOTools.close(inputStream);
        }
    }

    private Locale[] getFreeLocales(TaggedProperties[] usedLanguages) {
        // The TreeSet orders locales by LanguageComparator and drops any that the comparator
        // reports as equal.
        Collection sortedLocales = new TreeSet(new LanguageComparator());
        NameNotExists nameNotExist = new NameNotExists(usedLanguages);
        sortedLocales.addAll(Algorithms.copyIf(locales, nameNotExist));
        return (Locale[]) sortedLocales.toArray(new Locale[sortedLocales.size()]);
    }

    public void onCompleted(FormsPresenter formsPresenter, Form[] uploadForms) {
        // Kept only in the presenter until getConfiguration packs it into a new configuration.
        this.uploadForms = uploadForms;
    }

    public void onCancelled(FormsPresenter formsPresenter) {
    }

}

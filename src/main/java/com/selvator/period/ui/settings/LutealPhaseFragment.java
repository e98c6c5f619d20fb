/*
 * Settings screen for the luteal phase length, counted in days. onViewCreated wires the back
 * button and calls updateLengthText, which shows the stored length as a plural string and makes
 * the field open a LutealLengthDialog. The dialog reports a picked value through a function
 * reference to setLutealLengthManually. That method stores the value in UserSettings, publishes
 * the luteal-updated event, logs an analytics edit and redraws the text, so the field shows the
 * saved value after each pick. Views are looked up through a per-fragment cache that is emptied in
 * onDestroyView.
 */
package com.selvator.period.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import com.selvator.period.AppResources.ViewIds;
import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.settings.dialog.LutealLengthDialog;
import com.selvator.period.utils.DialogUtils;

import java.util.HashMap;

public final class LutealPhaseFragment extends Fragment {
   private final Analytics analytics;
   private final UserSettings settings;
   /**
    * Maps a boxed view id to the View found under the current root. findCachedView creates it
    * lazily on first use, and clearFindViewByIdCache empties it.
    */
   private HashMap viewCache;

   public LutealPhaseFragment() {
      // Both services come from their shared instances at construction, before any view exists, so
      // every method below can use them without a null check.
      this.analytics = Analytics.Companion.getInstance();
      this.settings = UserSettings.getInstance();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.luteal_phase_fragment, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // The cast assumes the backButton id resolves to an ImageView in luteal_phase_fragment. A
      // tap closes this fragment through DialogUtils.closeFragment.
      super.onViewCreated(view, savedInstanceState);
      ((ImageView)this.findCachedView(ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            DialogUtils.closeFragment(LutealPhaseFragment.this);
         }
      }));
      // Runs after inflation because findCachedView needs getView() to be non-null to find the
      // length field.
      this.updateLengthText();
   }

   /**
    * Does nothing when getContext() returns null. The field then keeps its layout text and has no click
    * listener.
    */
   private final void updateLengthText() {
      Context context = this.getContext();
      if(context != null) {
         int length = this.settings.getLutealLength();
         // The length both picks the plural form and fills the format argument. For example, in
         // English a length of 1 picks the singular form and 14 the plural one, and each shows its
         // own number.
         String countText = context.getResources().getQuantityString(R.plurals.settingsDaysSelector, length, new Object[]{Integer.valueOf(length)});
         ((AppCompatEditText)this.findCachedView(ViewIds.lutealPhaseValue)).setText((CharSequence)countText);
         ((AppCompatEditText)this.findCachedView(ViewIds.lutealPhaseValue)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
               LutealPhaseFragment.this.showLengthPicker();
            }
         }));
      }

   }

   /**
    * Like updateLengthText, this does nothing when the fragment has no context.
    */
   private final void showLengthPicker() {
      Context context = this.getContext();
      if(context != null) {
         // The dialog opens at the length currently stored in settings, not at the text shown in
         // the field.
         final LutealLengthDialog dialog = new LutealLengthDialog(context, this.settings.getLutealLength(), false);
         // Function reference to setLutealLengthManually bound to this fragment
         final class SetLutealLengthReference extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object value) {
               // The dialog passes its value as a boxed Number, which is unboxed to an int here
               // before it is forwarded.
               this.onLengthPicked(((Number)value).intValue());
               return Unit.INSTANCE;
            }

            public final void onLengthPicked(int length) {
               ((LutealPhaseFragment)this.receiver).setLutealLengthManually(length);
            }

            SetLutealLengthReference(LutealPhaseFragment fragment) {
               // Arity 1, with this fragment as the bound receiver that onLengthPicked reads back
               // from the receiver field.
               super(1, fragment);
            }

            @Override
            public final KDeclarationContainer getOwner() {
               return Reflection.getOrCreateKotlinClass(LutealPhaseFragment.class);
            }

            @Override
            public final String getName() {
               // The name and the JVM signature describe the target: a method that takes one int
               // and returns void.
               return "setLutealLengthManually";
            }

            @Override
            public final String getSignature() {
               return "setLutealLengthManually(I)V";
            }
         }
         // Each picker gets a fresh reference bound to this fragment, so a picked value only
         // updates the fragment that opened it.
         dialog.setOnValueChanged((Function1)(new SetLutealLengthReference(this)));
         dialog.show();
      }

   }

   /**
    * The order of steps matters. The length is saved before the event is published, so listeners
    * that read UserSettings see the new value. The text is redrawn last from the stored value,
    * which also attaches the click listener again.
    */
   private final void setLutealLengthManually(int length) {
      this.settings.setLutealLength(length);
      EventBus.instance.publish(EventNames.instance.getLutealUpdatedEvent());
      // The length is sent as its decimal string, so 12 becomes "12".
      this.analytics.logEvent("luteal_length", AnalyticsEvent.EDIT, String.valueOf(length), 0L);
      this.updateLengthText();
   }

   /**
    * Does nothing if no lookup has created the map yet.
    */
   public void clearFindViewByIdCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks up a view by id once and caches it until the view is destroyed
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(Integer.valueOf(id));
      if(view == null) {
         View root = this.getView();
         // Returns null without caching when getView() has no root, so a later call can still find the
         // view.
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         // A null from findViewById is stored too. get() then returns null on the next call, so it
         // counts as a miss and the lookup is repeated.
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Dropping cached views here forces fresh lookups against the next root from getView().
      this.clearFindViewByIdCache();
   }
}

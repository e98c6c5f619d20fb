package com.selvator.period.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import b.f.b.g;
import b.f.b.i;
import b.f.b.j;
import b.f.b.p;
import b.r;

import com.selvator.period.Ids.ViewIds;
import com.selvator.period.R;
import com.selvator.period.services.UserSettings;
import com.selvator.period.services.analytics.Analytics;
import com.selvator.period.services.analytics.AnalyticsEvent;
import com.selvator.period.services.events.EventBus;
import com.selvator.period.services.events.EventNames;
import com.selvator.period.ui.settings.dialog.LutealLengthDialog;
import com.selvator.period.utils.fragments.DialogUtils;

import java.util.HashMap;

/**
 * Shows the stored luteal phase length and lets the user change it through a picker dialog. Every
 * change is saved, published and logged.
 */
public final class LutealPhaseFragment extends androidx.e.a.d {
   private final Analytics analytics;
   private final UserSettings settings;
   private HashMap viewCache;

   public LutealPhaseFragment() {
      this.analytics = Analytics.Companion.getInstance();
      this.settings = UserSettings.Companion.getInstance();
   }

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      j.b(inflater, "inflater");
      // Passing false leaves the inflated layout unattached to container.
      return inflater.inflate(R.layout.luteal_phase_fragment, container, false);
   }

   @Override
   public void a(View view, Bundle savedInstanceState) {
      j.b(view, "view");
      super.a(view, savedInstanceState);
      ((ImageView)this.findCachedView(ViewIds.backButton)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View it) {
            DialogUtils.popFragment(LutealPhaseFragment.this);
         }
      }));
      // This fills in the text and installs the click listener, so the picker is reachable only
      // after it runs.
      this.updateLengthText();
   }

   /**
    * Does nothing when k() returns null. The field then keeps its layout text and has no click
    * listener.
    */
   private final void updateLengthText() {
      Context context = this.k();
      if(context != null) {
         j.a(context, "context ?: return");
         int length = this.settings.getLutealLength();
         // The plural form follows the length. In English, 1 picks the "one" form and 14 the
         // "other" form, and the number is formatted into it.
         String countText = context.getResources().getQuantityString(R.plurals.settingsDaysSelector, length, new Object[]{Integer.valueOf(length)});
         ((AppCompatEditText)this.findCachedView(ViewIds.lutealPhaseValue)).setText((CharSequence)countText);
         ((AppCompatEditText)this.findCachedView(ViewIds.lutealPhaseValue)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
               LutealPhaseFragment.this.showLengthPicker();
            }
         }));
      }

   }

   private final void showLengthPicker() {
      Context context = this.k();
      if(context != null) {
         j.a(context, "context ?: return");
         // The picker opens at the currently stored length.
         final LutealLengthDialog dialog = new LutealLengthDialog(context, this.settings.getLutealLength(), false, 4, (g)null);
         // Function reference to setLutealLengthManually bound to this fragment
         final class SetLutealLengthReference extends i implements b.f.a.b_2 {
            @Override
            public Object a(Object value) {
               // The dialog hands over a boxed Number, which is narrowed to int before saving.
               this.onLengthPicked(((Number)value).intValue());
               return r.a;
            }

            public final void onLengthPicked(int length) {
               ((LutealPhaseFragment)this.b_4).setLutealLengthManually(length);
            }

            SetLutealLengthReference(LutealPhaseFragment fragment) {
               super(1, fragment);
            }

            @Override
            public final b.h.c a() {
               return p.a(LutealPhaseFragment.class);
            }

            @Override
            public final String b() {
               return "setLutealLengthManually";
            }

            @Override
            public final String c() {
               return "setLutealLengthManually(I)V";
            }
         }
         // Each picked value goes straight to setLutealLengthManually.
         dialog.setOnValueChanged((b.f.a.b_2)(new SetLutealLengthReference(this)));
         dialog.show();
      }

   }

   /**
    * The setting is written before the event is published, so listeners that read settings see the
    * new length. The text is refreshed last.
    */
   private final void setLutealLengthManually(int length) {
      this.settings.setLutealLength(length);
      EventBus.instance.publish(EventNames.instance.getLutealUpdatedEvent());
      Analytics.logEvent$default(this.analytics, "luteal_length", AnalyticsEvent.EDIT, String.valueOf(length), 0L, 8, (Object)null);
      this.updateLengthText();
   }

   public void clearFindViewByIdCache() {
      // Null means no lookup has happened yet, so there is nothing to clear.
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
         View root = this.v();
         // Returns null without caching when v() has no root, so a later call can still find the
         // view.
         if(root == null) {
            return null;
         }

         // A null result is stored too, but the next get sees null and looks the view up again.
         view = root.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void f() {
      super.f();
      // Dropping cached views here forces fresh lookups against the next root from v().
      this.clearFindViewByIdCache();
   }
}

/*
 * Shows the shop popup where the user buys time tickets with points or buys point packs. show
 * inflates the layout, dims the MainActivity content, wires the close button, shows the current
 * points value and calls setupViews, which labels three ticket rows and four point rows from
 * PremiumFeaturesConfigData. A click on any product button creates the two controllers, attaches
 * the host activity as their listener, starts the matching purchase and closes the popup; its
 * dismiss listener removes the dimming.
 */
package com.chat.bora.UI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.bora.AppMetadata;
import com.chat.bora.MainActivity;
import com.chat.bora.R;
import com.chat.bora.SettingsActivity;
import com.chat.bora.controller.ShopPointsController;
import com.chat.bora.controller.ShopTimeTokenController;
import com.chat.bora.data.PremiumFeaturesConfigData;
import com.chat.bora.data.PremiumFeaturesData;
import com.chat.bora.service.response.premium.ServiceConfigResponse;
import com.chat.bora.utils.Utils;

import java.util.Map;

public class ShopPopupUI implements View.OnClickListener {
	
	Activity activity;
	private PopupWindow popupWindow;
	private View popupView;
	private Button closeButton;
	private TextView timeToken1Text;
	private TextView timeToken2Text;
	private TextView timeToken3Text;
	private TextView shopPoints1Text;
	private TextView shopPoints2Text;
	private TextView shopPoints3Text;
	private TextView shopPoints4Text;
	private Button timeTicket1Button;
	private Button timeTicket2Button;
	private Button timeTicket3Button;
	private Button shopPoints1Button;
	private Button shopPoints2Button;
	private Button shopPoints3Button;
	private Button shopPoints4Button;
	
	/**
	 * Same object as this, used from the anonymous close listener.
	 */
	private ShopPopupUI self;
	private TextView pointsValueText;
	
	public ShopPopupUI (Activity act) {
		this.activity = act;
		this.self = this;
	}
	
	/**
	 * Expects popupView already inflated and at least three time token and four points entries,
	 * else the array indexing throws. Row i uses the i-th key in the map's key-set iteration
	 * order; onClick reads keys by the same indices, so a button buys the product its row shows
	 * only while that order stays the same between the two calls.
	 */
	private void setupViews () {
		timeTicket1Button = (Button) this.popupView.findViewById(R.id.time_ticket_1);
		timeTicket2Button = (Button) this.popupView.findViewById(R.id.time_ticket_2);
		timeTicket3Button = (Button) this.popupView.findViewById(R.id.time_ticket_3);
		shopPoints1Button = (Button) this.popupView.findViewById(R.id.shop_points_1);
		shopPoints2Button = (Button) this.popupView.findViewById(R.id.shop_points_2);
		shopPoints3Button = (Button) this.popupView.findViewById(R.id.shop_points_3);
		shopPoints4Button = (Button) this.popupView.findViewById(R.id.shop_points_4);
		
		timeToken1Text = (TextView) this.popupView.findViewById(R.id.time_token_text_view_1);
		timeToken2Text = (TextView) this.popupView.findViewById(R.id.time_token_text_view_2);
		timeToken3Text = (TextView) this.popupView.findViewById(R.id.time_token_text_view_3);
		shopPoints1Text = (TextView) this.popupView.findViewById(R.id.shop_points_text_view_1);
		shopPoints2Text = (TextView) this.popupView.findViewById(R.id.shop_points_text_view_2);
		shopPoints3Text = (TextView) this.popupView.findViewById(R.id.shop_points_text_view_3);
		shopPoints4Text = (TextView) this.popupView.findViewById(R.id.shop_points_text_view_4);
		
		timeTicket1Button.setOnClickListener(this);
		timeTicket2Button.setOnClickListener(this);
		timeTicket3Button.setOnClickListener(this);
		shopPoints1Button.setOnClickListener(this);
		shopPoints2Button.setOnClickListener(this);
		shopPoints3Button.setOnClickListener(this);
		shopPoints4Button.setOnClickListener(this);
		
		Resources res = this.activity.getResources();
		// Read from the shared PremiumFeaturesConfigData instance each time the popup opens, so
		// labels follow whatever config it holds then.
		Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigs = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs();
		
		// Each row reads the ticket label, a colon, then the product description of that key.
		timeToken1Text.setText(res.getString(R.string.time_ticket) + " : " + timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[0]).getProductDescription());
		timeToken2Text.setText(res.getString(R.string.time_ticket) + " : " + timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[1]).getProductDescription());
		timeToken3Text.setText(res.getString(R.string.time_ticket) + " : " + timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[2]).getProductDescription());
		
		// Button text is the required points cast to int, passed through Utils.formatNumber, then
		// the point suffix.
		timeTicket1Button.setText(Utils.formatNumber((int)timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[0]).getPointsRequired()) + res.getString(R.string.point));
		timeTicket2Button.setText(Utils.formatNumber((int)timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[1]).getPointsRequired()) + res.getString(R.string.point));
		timeTicket3Button.setText(Utils.formatNumber((int)timeTokenConfigs.get(timeTokenConfigs.keySet().toArray()[2]).getPointsRequired()) + res.getString(R.string.point));
		
		Map<String, ServiceConfigResponse.PointsConfig> pointConfigs = PremiumFeaturesConfigData.getInstance().getPointsConfigs();

		// Point rows read the product prefix, the points in the pack and the point suffix.
		shopPoints1Text.setText(res.getString(R.string.shop_product_first) + pointConfigs.get(pointConfigs.keySet().toArray()[0]).getPoints() + res.getString(R.string.point));
		shopPoints2Text.setText(res.getString(R.string.shop_product_first) + pointConfigs.get(pointConfigs.keySet().toArray()[1]).getPoints() + res.getString(R.string.point));
		shopPoints3Text.setText(res.getString(R.string.shop_product_first) + pointConfigs.get(pointConfigs.keySet().toArray()[2]).getPoints() + res.getString(R.string.point));
		shopPoints4Text.setText(res.getString(R.string.shop_product_first) + pointConfigs.get(pointConfigs.keySet().toArray()[3]).getPoints() + res.getString(R.string.point));
		
		// Price buttons show the currency symbol, a space and the configured price.
		shopPoints1Button.setText(AppMetadata.currencySymbol + " " + pointConfigs.get(pointConfigs.keySet().toArray()[0]).getPrice());
		shopPoints2Button.setText(AppMetadata.currencySymbol + " " + pointConfigs.get(pointConfigs.keySet().toArray()[1]).getPrice());
		shopPoints3Button.setText(AppMetadata.currencySymbol + " " + pointConfigs.get(pointConfigs.keySet().toArray()[2]).getPrice());
		shopPoints4Button.setText(AppMetadata.currencySymbol + " " + pointConfigs.get(pointConfigs.keySet().toArray()[3]).getPrice());
		
	}
	
	public void show () {
		LinearLayout popupForeground = (LinearLayout)activity.findViewById(R.id.shop_popup);
		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.popupView = layoutInflater.inflate(R.layout.shop, popupForeground, false);
		// Focusable popup, full width, as tall as its content, centered and shifted 50 pixels
		// down.
		this.popupWindow = new PopupWindow (this.popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.popupWindow.showAtLocation(this.popupView, Gravity.CENTER, 0, 50);
		// Sets the foreground alpha back to 0 so the dimming ends however the popup closes.
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (activity instanceof MainActivity) {
					((MainActivity) activity).contentFrame.getForeground().setAlpha(0);
				}
				
			}});
		
		// Dims the content behind the popup.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).contentFrame.getForeground().setAlpha(120);
		}
		
		closeButton = (Button) this.popupView.findViewById(R.id.close_shop_button);
		
		closeButton.setOnClickListener(new View.OnClickListener () { 
			@Override
			public void onClick(View v) {
				self.popupWindow.dismiss();
			}
		});
		
		pointsValueText = (TextView) this.popupView.findViewById(R.id.points_value);
		// Shows the paused-time value from PremiumFeaturesData with a P prefix; 350 gives P 350.
		long point = PremiumFeaturesData.getInstance().getPausedTime();
		String pointText = "P " + point;
		pointsValueText.setText(pointText);
		
		// Runs last, after popupView exists, since every lookup in setupViews goes through it.
		setupViews ();
	}

	/**
	 * New controllers are built on each click. Only a MainActivity or SettingsActivity host is
	 * attached as their listener; any other activity leaves both without one.
	 */
	@Override
	public void onClick(View v) {
		ShopTimeTokenController timeTokenController = new ShopTimeTokenController();
		ShopPointsController pointsController = new ShopPointsController(this.activity);
		Map<String, ServiceConfigResponse.PointsConfig> pointConfigs = PremiumFeaturesConfigData.getInstance().getPointsConfigs();
		if (this.activity instanceof MainActivity) {
			timeTokenController.setUiListener((MainActivity) this.activity);
			pointsController.setBillingListener((MainActivity) this.activity);
		} else if (this.activity instanceof SettingsActivity) {
			timeTokenController.setUiListener((SettingsActivity) this.activity);
			pointsController.setBillingListener((SettingsActivity) this.activity);
		}
		switch (v.getId()) {
			case R.id.time_ticket_1:
				// Time tickets are bought by the map key itself; point packs by the Google Play
				// product id of the config under that key.
				timeTokenController.purchaseTimeToken((String)PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[0]);
				break;
			case R.id.time_ticket_2:
				timeTokenController.purchaseTimeToken((String)PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[1]);
				break;
			case R.id.time_ticket_3:
				timeTokenController.purchaseTimeToken((String)PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().keySet().toArray()[2]);
				break;
			case R.id.shop_points_1:
				pointsController.purchase(pointConfigs.get(pointConfigs.keySet().toArray()[0]).getGooglePlayProductId(), activity);
				break;
			case R.id.shop_points_2:
				pointsController.purchase(pointConfigs.get(pointConfigs.keySet().toArray()[1]).getGooglePlayProductId(), activity);
				break;
			case R.id.shop_points_3:
				pointsController.purchase(pointConfigs.get(pointConfigs.keySet().toArray()[2]).getGooglePlayProductId(), activity);
				break;
			case R.id.shop_points_4:
				pointsController.purchase(pointConfigs.get(pointConfigs.keySet().toArray()[3]).getGooglePlayProductId(), activity);
				break;
			default:
				break;
		}
		// Closes after every click, including ids that match no product, which also clears the
		// dimming through the dismiss listener.
		this.self.popupWindow.dismiss();
	}
	

}

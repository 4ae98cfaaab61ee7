/*
 * The activity lets a user build a sentence in an EditText by typing and by picking picture
 * phrases grouped by category, then speak it with TextToSpeech or deliver it. Every button goes
 * through OnKeyevent, which works on whichever EditText has focus: edit codes move the cursor or
 * delete, category codes open popupopenEnv with the label and image arrays for SAPE.lang, and any
 * other string is inserted at the cursor. The send button either starts Happy with the text (mode
 * "I", read from SharedPreferences) or runs UploaderAsynSendMessage1. That task calls sendMessage
 * off the UI thread, then parses the last response line as JSON in onPostExecute. These steps
 * share state through the fields msg, catid, formattedDate, localTime and resvalue1.
 */
package com.bellelor.sape;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class KeyboardTherapy extends Activity implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	/**
	 * Bound in onCreate from the therapykeypad layout; each category button only forwards its key
	 * code to OnKeyevent, so the real behaviour lives there.
	 */
	Button btnanin, btnpain, btnfruits, btnmonth, btncmnt, btncolor, btnenv, btnhelp, btngreet, btnday, btnrequest,
			btnques, btnvehicle, btnyes, btnno, fab, btnerase, btnclr, btnsend, btnfirst, btnlast;
	EditText edittxt;
	/**
	 * resvalue1 ends up holding the last line of the server response; sendMessage writes it on the
	 * background thread and onPostExecute reads it. messg is the text handed to speech, and msg is
	 * the text handed to sending.
	 */
	String resvalue1 = "", messg = "", msg="";
	/**
	 * mode comes from the "mode" preference, and catid is set to "-1" before every send.
	 * formattedDate and localTime are computed by sendMessage, so every message carries the time
	 * it is sent.
	 */
	String mode, catid = "-1", cat, formattedDate, localTime;

	/**
	 * Labels come in English/Portuguese pairs, each with an image array. popupopenEnv reads img[i]
	 * for every label index i, so an image array must be at least as long as the label array
	 * passed with it.
	 */
	String[] animEng = { "Dog", "Cat", "Chicken", "Cow", "Fish", "Butterfly" };
	String[] animPor = { "Cachorro", "Gato", "Galinha", "Vaca", "Peixe", "Borboleta" };
	/**
	 * One image set serves both languages, since OnKeyevent passes animImg with either animEng or
	 * animPor.
	 */
	int[] animImg = { R.mipmap.dog, R.mipmap.cat, R.mipmap.chicken, R.mipmap.cow, R.mipmap.fish, R.mipmap.butterfly };
	String[] dayEng = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	String[] dayPor = { "Domingo", "Segunda-Feira", "Terça-Feira", "Quarta-Feira", "Quinta-Feira", "Sexta-Feira",
			"Sábado" };
	int[] imgDays = { R.mipmap.sunday, R.mipmap.monday, R.mipmap.tuesday, R.mipmap.wednesday, R.mipmap.thursday,
			R.mipmap.frieday, R.mipmap.saturday };
	/**
	 * Portuguese-lettered day images, passed only together with dayPor.
	 */
	int[] imgDaysP = { R.mipmap.sunday_por, R.mipmap.monday_por, R.mipmap.tuesday_por, R.mipmap.wednesday_por,
			R.mipmap.thursday_por, R.mipmap.frieday_por, R.mipmap.saturday_por };
	String[] colorPor = { "Amarelo", "Vermelho", "Azul", "Verde", "Branco", "Preto", "Rosa" };
	String[] colorEng = { "Yellow", "Red", "Blue", "Green", "White", "Black", "Pink" };
	int[] colorImg = { R.mipmap.yellow, R.mipmap.red, R.mipmap.blue, R.mipmap.green, R.mipmap.white, R.mipmap.black,
			R.mipmap.pink };

	String[] reqEng = { "I want", "I need", "Please", "May I" };
	String[] reqPor = { "Quero", "Preciso", "Por favor", "Posso" };
	int[] imgReq = { R.mipmap.iwant, R.mipmap.ineed, R.mipmap.please, R.mipmap.mayi };
	int[] imgReqP = { R.mipmap.iwant_por, R.mipmap.ineed_por, R.mipmap.please_por, R.mipmap.mayi_por };

	String[] cmntPor = { "Eu gosto de", "Gostei", "Não gostei", "Mais", "Menos" };
	String[] cmntEng = { "I like", "I Like it", "I did not like", "More", "Less" };
	/**
	 * Shared by cmntEng and cmntPor; the first two comments reuse the same like image.
	 */
	int[] imgCmnt = { R.mipmap.like, R.mipmap.like, R.mipmap.disslike, R.mipmap.more, R.mipmap.less };

	String[] mnthEng = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	String[] mnthPor = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro",
			"Outubro", "Novembro", "Dezembro" };
	int[] imgmnth = { R.mipmap.january, R.mipmap.february, R.mipmap.march, R.mipmap.april, R.mipmap.may, R.mipmap.june,
			R.mipmap.july, R.mipmap.august, R.mipmap.september, R.mipmap.october, R.mipmap.november, R.mipmap.december };
	/**
	 * Passed only together with mnthPor; each entry lines up by index with a month label.
	 */
	int[] imgmnthP = { R.mipmap.january_por, R.mipmap.february_por, R.mipmap.march_por, R.mipmap.april_por,
			R.mipmap.may_por, R.mipmap.june_por, R.mipmap.july_por, R.mipmap.august_por, R.mipmap.september_por,
			R.mipmap.october_por, R.mipmap.november_por, R.mipmap.december_por };

	String[] quesPor = { "Onde", "Quem", "Quanto", "Quantos", "Quando", "Que", "Como", "Por que" };
	String[] quesEng = { "Where", "Who", "How much", "How many", "When", "What", "How", "Why" };
	int[] imgQues = { R.mipmap.where, R.mipmap.who, R.mipmap.howmuch, R.mipmap.howmany, R.mipmap.when, R.mipmap.what,
			R.mipmap.how, R.mipmap.why };
	/**
	 * Passed only together with quesPor; each entry lines up by index with a question label.
	 */
	int[] imgQuesP = { R.mipmap.where_por, R.mipmap.who_por, R.mipmap.howmuch_por, R.mipmap.howmany_por,
			R.mipmap.when_por, R.mipmap.what_por, R.mipmap.how_por, R.mipmap.why_por };

	String[] vehicleEng = { "Car", "Bus", "Bicycle", "AirPlane", "Boat", "Helicopter", "Fire Truck" };
	String[] vehiclePor = { "Carro", "Ônibus", "Bicicleta", "Avião", "Barco", "Helicóptero", "Caminhão de Bombeiros" };
	int[] vehicleImg = { R.mipmap.car, R.mipmap.bus, R.mipmap.bicycle, R.mipmap.airplane, R.mipmap.boat,
			R.mipmap.helicopter, R.mipmap.firtruck };

	/**
	 * envImgs backs both envrEng and envrPor, so the three arrays are matched by index (21 entries
	 * each).
	 */
	String[] envrEng = { "Open the door", "Close the door", "Clean the room", "Open the drapery", "Close the drapery",
			"I want to listen some music", "Turn on the TV", "Turn off the TV", "Bring the chair", "Turn on the AC",
			"Turn off the AC", "Leave the chair", "Turn on the light", "Turn off the light", "Change my pillow",
			"Increase the volume", "Turn down the volume", "Make a call to", "I feel cold", "I feel hot", "I am wet" };
	int[] envImgs = { R.mipmap.opne_door, R.mipmap.close_door, R.mipmap.clean_the_room, R.mipmap.opne_the_drapery,
			R.mipmap.close_the_drapery, R.mipmap.play_music, R.mipmap.turn_on_tv, R.mipmap.turn_of_tv,
			R.mipmap.takethechair, R.mipmap.turn_on_ac, R.mipmap.turn_off_ac, R.mipmap.leavethechair,
			R.mipmap.turnonlight, R.mipmap.turnofflight, R.mipmap.changemypillow, R.mipmap.increasevolume,
			R.mipmap.slow_volume, R.mipmap.makeacalto, R.mipmap.cold, R.mipmap.hot, R.mipmap.wet };

	String[] envrPor = { "Abra a porta", "Feche a porta", "Limpe o ambiente", "Abra a cortina", "Feche a cortina",
			"Quero ouvir música", "Ligue a TV", "Desligue a TV", "Traga a cadeira", "Ligue o ar condicionado",
			"Desligue o ar condicionado", "Leve a cadeira", "Acenda a luz", "Desligue a luz", "Mude meu travesseiro",
			"Aumente o volume", "Diminua o volume", "Faça uma ligação para", "Sinto frio", "Sinto calor",
			"Estou molhado" };

	String[] painEng = { "I feel pain in the mouth", "I feel pain in the neck", "I feel pain in the nose",
			"I feel pain in the shoulder", "I feel pain in the eye", "I feel pain in the face",
			"I feel pain in the finger", "I feel pain in the stomach", "I feel pain in the teeth",
			"I feel pain in the hand", "I feel pain in the pulse", "I feel pain in the arm", "I feel pain in the foot",
			"I feel pain in the forehead", "I feel pain in the back", "I feel pain in the head",
			"I feel pain in the knees", "I feel pain in the leg", "I feel pain in the cheeks",
			"I feel pain in the bone", "I feel pain in the ear", "I feel pain in the elbow" };

	String[] painPor = { "Sinto dor na boca", "Sinto dor no pescoço", "Sinto dor no nariz", "Sinto dor no ombro",
			"Sinto dor nos olhos", "Sinto dor no rosto", "Sinto dor no dedo", "Sinto dor no estômago",
			"Sinto dor nos dentes", "Sinto dor nas mãos", "Sinto dor no pulso", "Sinto dor no braço", "Sinto dor no pé",
			"Sinto dor na testa", "Sinto dor nas costas", "Sinto dor na cabeça", "Sinto dor no joelho",
			"Sinto dor na perna", "Sinto dor nas bochechas", "Sinto dor nos ossos", "Sinto dor no ouvido",
			"Sinto dor no cotovelo" };

	/**
	 * Shared by painEng and painPor, with 22 images matched to the label index.
	 */
	int[] painImgs = { R.mipmap.mouth, R.mipmap.neck, R.mipmap.nouse, R.mipmap.sohlder, R.mipmap.eye, R.mipmap.face,
			R.mipmap.finger, R.mipmap.stomuch, R.mipmap.teeth, R.mipmap.hand, R.mipmap.pulse, R.mipmap.arm,
			R.mipmap.foot, R.mipmap.forhead, R.mipmap.back, R.mipmap.head, R.mipmap.knee, R.mipmap.leg, R.mipmap.cheeks,
			R.mipmap.bone, R.mipmap.ear, R.mipmap.elbos };

	String[] fruitsEng = { "Apple", "Apricot", "Avocado", "Banana", "Blackberry", "Cherry", "Coconut", "Grape",
			"Orange", "Guava", "Jabuticaba", "Kiwi", "Lemon", "Mango", "Melon", "Watermelon", "Tangerine", "Papaya",
			"Passionfruit", "Peach", "Pear", "Persimmon", "Plum", "Pineapple", "Pomegranate", "Raspberry",
			"Strawberry" };
	String[] fruitsPor = { "Quero Maçã", "Quero Damasco", "Quero Abacate", "Quero Banana", "Quero Amora",
			"Quero Cereja", "Quero Coco", "Quero Uva", "Quero Laranja", "Quero Goiaba", "Quero Jabuticaba",
			"Quero Kiwi", "Quero Limão", "Quero Manga", "Quero Melão", "Quero Melancia", "Quero Tangerina",
			"Quero Mamão", "Quero Maracujá", "Quero Pêssego", "Quero Pêra", "Quero Caqui", "Quero Ameixa",
			"Quero Abacaxi", "Quero Romã", "Quero Framboesa", "Quero Morang" };
	/**
	 * Shared by both fruit label arrays, 27 entries each.
	 */
	int[] fruitsImg = { R.mipmap.apple, R.mipmap.apricot, R.mipmap.avocado, R.mipmap.banana, R.mipmap.blackberry,
			R.mipmap.cherry, R.mipmap.coconut, R.mipmap.grape, R.mipmap.orange, R.mipmap.guava, R.mipmap.jabuticaba,
			R.mipmap.kiwi, R.mipmap.lemon, R.mipmap.mango, R.mipmap.melon, R.mipmap.watermelon, R.mipmap.tangerine,
			R.mipmap.papaya, R.mipmap.passionfruit, R.mipmap.peach, R.mipmap.pear, R.mipmap.persimmon, R.mipmap.plum,
			R.mipmap.pineapple, R.mipmap.pomegranate, R.mipmap.raspberry, R.mipmap.strawberry };

	String[] helpEng = { "Take me to a hospital", "Call the doctor", "Call the nurse" };
	String[] helpPor = { "Me leve ao hospital", "Chame o médico", "Chame a(o) enfermeira(o)" };
	int[] helpImg = { R.mipmap.go_to_hospital, R.mipmap.take_me_to_doctor, R.mipmap.callthenurse };

	String[] greetingEng = { "Good luck!", "Congrats!", "Good afternoon!", "Good night!", "Bye bye!", "Good morning!",
			"Happy anniversary!", "Happy birthday!", "How are you?", "Thank you!", "What is your name?",
			"Happy to see ya!" };
	String[] greetingPor = { "BOA SORTE!", "CONGRATULAR", "BOA TARDE!", "BOA NOITE!", "TCHAU!", "BOM DIA!",
			"FELIZ ANIVERSÁRIO!", "COMO VAI VOCÊ?", "OBRIGADO!", "QUAL O SEU NOME?", "FELIZ EM TE VER!" };
	/**
	 * Paired with greetingPor (11 labels), while greetImg below is paired with greetingEng (12
	 * labels).
	 */
	int[] greetImgPort = { R.mipmap.best_of_luck, R.mipmap.congratulation, R.mipmap.good_afternoon,
			R.mipmap.good_ninght, R.mipmap.how_are_you, R.mipmap.goodmorning, R.mipmap.happy_birthday,
			R.mipmap.how_are_you, R.mipmap.thank_you, R.mipmap.whats_your_name, R.mipmap.happytoseeyou };
	int[] greetImg = { R.mipmap.best_of_luck, R.mipmap.congratulation, R.mipmap.good_afternoon, R.mipmap.good_ninght,
			R.mipmap.how_are_you, R.mipmap.goodmorning, R.mipmap.happy_aniversery, R.mipmap.happy_birthday,
			R.mipmap.how_are_you, R.mipmap.thank_you, R.mipmap.whats_your_name, R.mipmap.happytoseeyou };

	// keys
	public static final String  CodeNext = "55005", CodePrev = "55000", CodeLeft = "55002", CodeRight = "55003",
			CodeAllLeft = "55001", CodeAllRight = "55004", CodeSwitch = "55007", CodeAnim = "55008", CodeDay = "55009",
			CodeMonth = "55010", CodeClear = "55006", CodeColor = "55011", CodeReq = "55012", CodeCmnt = "55013", CodeQues = "55014",
			CodeVehicle = "55015", CodePain = "55016", CodeFruits = "55017", CodeEnv = "55018", Codehelp = "55019",
			CodeGreet = "55020", CodeCancel = "-3", CodeDelete = "-5";
	
	/**
	 * Replaced by each call to popupopenEnv, so it only ever refers to the most recently opened
	 * picture list.
	 */
	CustomAdapter adapter;
	Dialog dialog;
	LinearLayout laykeypad1, laykeypad2;
	/**
	 * Name of the private SharedPreferences file that onCreate reads the "mode" key from.
	 */
	public static String PREFS_NAME = "settings";
	SharedPreferences preferences;
	/**
	 * Created in onCreate with this activity as its init listener, stopped in onPause and shut
	 * down in onDestroy.
	 */
	TextToSpeech tts;
	String lang;
	String image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.therapykeypad);
		btnsend = (Button) findViewById(R.id.btnsend);
		edittxt = (EditText) findViewById(R.id.edittext0);

		fab = (Button) findViewById(R.id.fab);
		// TextToSpeech starts up asynchronously and reports back through onInit, which is where
		// the default US locale is chosen.
		tts = new TextToSpeech(this, this);
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A missing key yields "", which is not "I", so the send button then takes the network
		// path.
		mode = preferences.getString("mode", "");
		// Copied into the static SAPE.mode, so the value outlives this activity instance.
		SAPE.mode = mode;

		btnanin = (Button) findViewById(R.id.btnAnim);
		btnpain = (Button) findViewById(R.id.btnPain);
		btnfruits = (Button) findViewById(R.id.btnFruits);
		btnmonth = (Button) findViewById(R.id.btnMonth);
		btncmnt = (Button) findViewById(R.id.btnComments);
		btncolor = (Button) findViewById(R.id.btnColor);
		btnenv = (Button) findViewById(R.id.btnEnv);
		btnhelp = (Button) findViewById(R.id.btnHelp);
		btngreet = (Button) findViewById(R.id.btnGreet);
		btnday = (Button) findViewById(R.id.btnDay);
		btnrequest = (Button) findViewById(R.id.btnRequest);
		btnques = (Button) findViewById(R.id.btnQues);
		btnvehicle = (Button) findViewById(R.id.btnVehicle);
		btnyes = (Button) findViewById(R.id.btnYes);
		btnno = (Button) findViewById(R.id.btnNo);
		btnerase = (Button) findViewById(R.id.btnerase);
		btnclr = (Button) findViewById(R.id.btnclr);
		btnlast = (Button) findViewById(R.id.btnlast);
		btnfirst = (Button) findViewById(R.id.btnfirst);
		
		laykeypad1 = (LinearLayout) findViewById(R.id.keypad1);
		laykeypad2 = (LinearLayout) findViewById(R.id.keypad2);

		// Only the exact value "P" switches the button art to the Portuguese drawables; any other
		// language keeps the layout's default backgrounds.
		if (SAPE.lang.equals("P")) {
			btnanin.setBackgroundResource(R.drawable.animal_por);
			btnpain.setBackgroundResource(R.drawable.pain_por);

			btnfruits.setBackgroundResource(R.drawable.fruites_por);
			btnmonth.setBackgroundResource(R.drawable.monthofyear_por);
			btncmnt.setBackgroundResource(R.drawable.comments_por);

			btncolor.setBackgroundResource(R.drawable.color_por);
			btnenv.setBackgroundResource(R.drawable.environment_por);
			btnhelp.setBackgroundResource(R.drawable.help_por);

			btngreet.setBackgroundResource(R.drawable.greeting_por);
			btnday.setBackgroundResource(R.drawable.day_of_week_por);
			btnrequest.setBackgroundResource(R.drawable.request_por);

			btnques.setBackgroundResource(R.drawable.que_por);
			btnvehicle.setBackgroundResource(R.drawable.vehicles_por);
			btnyes.setBackgroundResource(R.drawable.yes_por);

			btnno.setBackgroundResource(R.drawable.no_por);

			fab.setBackgroundResource(R.drawable.speak_opr);
		}

		// The speak button reads the whole text box at click time and skips speech when it is
		// empty.
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messg = edittxt.getText().toString();
				if (!messg.isEmpty()) {
					speakOut(messg);
				}

			}
		});
		btnerase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeDelete);
			}
		});
		btnanin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeAnim);
			}
		});
		btnday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeDay);
			}
		});
		btnclr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeClear);
			}
		});
		// Yes/No insert a literal word rather than a key code, so the word falls through to the
		// final insert branch of OnKeyevent and lands at the cursor.
		btnyes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SAPE.lang.equals("P"))
					OnKeyevent("SIM");
				else
					OnKeyevent("Yes");
			}
		});
		btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (SAPE.lang.equals("P"))
					OnKeyevent("NÃO");
				else
					OnKeyevent("No");
			}
		});
		btnpain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodePain);
			}
		});
		btnfruits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeFruits);
			}
		});
		btnmonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeMonth);
			}
		});
		btncmnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeCmnt);
			}
		});
		btncolor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeColor);
			}
		});
		btnenv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeEnv);
			}
		});
		btnhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(Codehelp);
			}
		});
		btngreet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeGreet);
			}
		});
		btnday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeDay);
			}
		});
		btnrequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeReq);
			}
		});
		btnques.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeQues);
			}
		});
		btnvehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeVehicle);
			}
		});
		// First and last jump the cursor to position 0 or to the end of the focused text.
		btnfirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeAllLeft);
			}
		});

		btnlast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnKeyevent(CodeAllRight);
			}
		});
		// String.matches needs the whole string to equal "I", so "I" alone selects the Show label
		// and every other mode selects Send.
		if (mode.matches("I")) {
			if (SAPE.lang.equals("P"))
				btnsend.setText("Mostra");
			else
				btnsend.setText("Show");
		} else {
			if (SAPE.lang.equals("P"))
				btnsend.setText("Enviar");
			else
				btnsend.setText("Send");
		}
		btnsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is captured into msg here, before the background task runs, and
				// sendMessage URL-encodes it from that field.
				msg = edittxt.getText().toString();
				catid = "-1";

				if (mode.matches("I")) {
					// In mode "I" the typed text goes to Happy as both the "category" and "msg"
					// extras, with an empty "image" extra, and the box is cleared straight away.
					Intent i = new Intent(KeyboardTherapy.this, Happy.class);
					if (SAPE.lang.equals("P"))
						cat = "Mensagem";
					else
						cat = "Message";
					i.putExtra("category", msg);
					i.putExtra("image", "");
					i.putExtra("msg", msg);
					startActivity(i);
					edittxt.setText("");
				} else {
					// An AsyncTask instance can execute only once, so each press creates a new
					// task. On this path the box is cleared later, in onPostExecute, and only on a
					// success status.
					new UploaderAsynSendMessage1().execute();
				}
			}
		});

	}

	/**
	 * The null check covers teardown paths where the engine field was never assigned.
	 */
	@Override
	public void onDestroy() {

		// Close the Text to Speech Library
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stop the speech; the engine is shut down in onDestroy
		if (tts != null) {
			tts.stop();
		}

		super.onPause();
	}

	@Override
	public void onInit(int status) {

		// On success the engine defaults to US English; missing or unsupported language data is
		// only logged and leaves the engine running.
		if (status == TextToSpeech.SUCCESS) {

			int result = tts.setLanguage(Locale.US);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Language is not supported");
			}

		} else {
			Log.e("TTS", "Initilization Failed");
		}

	}

	/**
	 * QUEUE_FLUSH drops any utterance that is queued or playing, so each press replaces earlier
	 * speech instead of queuing behind it. For "P" the locale is set again on every call,
	 * overriding the US default from onInit.
	 */
	private void speakOut(String s) {
		Log.d("Print Param ", s);
		if (SAPE.lang.equals("P")) {
			Log.d("Print Param ", "elsepart");
			Locale locPortuguese = new Locale("pt", "BR");
			tts.setLanguage(locPortuguese);
			tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
		}
		else {
			Log.d("Print Param ", "elsepart");
			tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * Only logs the utterance ID; no other state depends on it.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {

		Log.d("Print utterance", utteranceId);

	}

	/**
	 * finish is called before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	/**
	 * Builds a GET-style URL from SAPE.api, the admin and user IDs, the message, the date and time
	 * of sending, send=1, catid, SAPE.lang and the sender's place. Only the message is URL-encoded. If
	 * encoding throws, urlParams stays null and is still handed to FileUploader.
	 */
	public void sendMessage(){
		String urlParams = null ;
		resvalue1 = "";
		// Date and time are taken from one Calendar reading at sending and formatted with the
		// default locale and time zone as yyyy-MM-dd and HH:mm:ss, which go into the query string.
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		formattedDate = df.format(c.getTime());
		// formattedDate have current date

		SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm:ss");

		localTime = formattedTime.format(c.getTime());
		try {
			
		urlParams = SAPE.api+"send_reciveMessage.php?adminID="+SAPE.admin_id+"&userID="+SAPE.user_id+"&message="+URLEncoder.encode(msg, "UTF-8")+"&date="+formattedDate+"&time="+localTime+"&send=1&catID="+catid+"&language="+SAPE.lang+"&lat="+SAPE.latvalue+"&long="+SAPE.longvalue;
		  }
		 catch(Exception e)
		 {
		  e.printStackTrace();
		 }

		
		try
		 {
		     String charset = "UTF-8";
		     // FileUploader is built from the URL and charset, and finish() returns the response
		     // as a list of lines.
		     FileUploader multipart = new FileUploader(urlParams, charset);
		     List<String> response = multipart.finish();
		  
		     // Each line overwrites resvalue1, so only the last line survives for JSON parsing.
		     // For example, a response of a blank line followed by {"status":"S"} leaves the JSON
		     // line. An empty or failed response leaves resvalue1 empty.
		     for(String line : response)
		     {
		         System.out.println(line);
		         resvalue1 = line;
		     }

		     System.out.println("dev line" + resvalue1);
		  
		 }catch(IOException ex)
		 {
		      System.err.println(ex);
		 }
		}
	/**
	 * Dispatches a key code or phrase against the focused view. It acts only when that view's
	 * class is exactly EditText; a subclass or no focus means every key, category keys included,
	 * does nothing.
	 */
	public void OnKeyevent(String keycode) {
		int start;

		View currentView = getWindow().getCurrentFocus();
		if (currentView != null
				&& EditText.class == currentView.getClass()) {
			EditText edtbox = (EditText) currentView;
			Editable editabletext = edtbox.getText();
			// All edits are anchored at the selection start. For text "abc" with the cursor at 2,
			// CodeDelete removes range 1..2, giving "ac" with the cursor at 1.
			start = edtbox.getSelectionStart();

			if (keycode.equals(CodeCancel)) {
				// nothing
			} else if (keycode.equals(CodeDelete)) {
				// The start > 0 guard keeps delete from reaching before index 0 when the cursor is
				// already at the beginning.
				if (editabletext != null && start > 0)
					editabletext.delete(start - 1, start);
			} else if (keycode.equals(CodeClear)) {
				if (editabletext != null) {
					// This code inserts a single space at the cursor rather than removing text; it
					// is the only separator added between picked phrases.
					editabletext.insert(start, " ");
				}
			} else if (keycode.equals(CodeLeft)) {
				laykeypad1.setVisibility(View.GONE);
				laykeypad2.setVisibility(View.VISIBLE);
			}else if (keycode.equals(CodeRight)) {
				// Advances the cursor one character only while it is before the end, so pressing
				// it at the end does nothing.
				if (start < edtbox.length()) {

					edtbox.setSelection(start + 1);

				}} else if (keycode.equals(CodeAllLeft)) {
				edtbox.setSelection(0);
			} else if (keycode.equals(CodeAllRight)) {
				edtbox.setSelection(edtbox.length());
			} else if (keycode.equals(CodeSwitch)) {
				laykeypad1.setVisibility(View.VISIBLE);
				laykeypad2.setVisibility(View.GONE);
			} else if (keycode.equals(CodeAnim)) {
				// Every category branch follows the same pattern: pick the label and image arrays
				// for SAPE.lang and open the picture list. The picked label later comes back
				// through the final else.
				if (SAPE.lang.equals("P"))
					popupopenEnv(animPor, animImg);
				else
					popupopenEnv(animEng, animImg);
			} else if (keycode.equals(CodeDay)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(dayPor, imgDaysP);
				else
					popupopenEnv(dayEng, imgDays);

			} else if (keycode.equals(CodeMonth)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(mnthPor, imgmnthP);
				else
					popupopenEnv(mnthEng, imgmnth);
			} else if (keycode.equals(CodeColor)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(colorPor, colorImg);
				else
					popupopenEnv(colorEng, colorImg);
			} else if (keycode.equals(CodeReq)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(reqPor, imgReqP);
				else
					popupopenEnv(reqEng, imgReq);
			} else if (keycode.equals(CodeCmnt)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(cmntPor, imgCmnt);
				else
					popupopenEnv(cmntEng, imgCmnt);
			} else if (keycode.equals(CodeQues)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(quesPor, imgQuesP);
				else
					popupopenEnv(quesEng, imgQues);
			} else if (keycode.equals(CodeVehicle)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(vehiclePor, vehicleImg);
				else
					popupopenEnv(vehicleEng, vehicleImg);
			} else if (keycode.equals(CodePain)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(painPor, painImgs);
				else
					popupopenEnv(painEng, painImgs);
			} else if (keycode.equals(CodeFruits)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(fruitsPor, fruitsImg);
				else
					popupopenEnv(fruitsEng, fruitsImg);
			} else if (keycode.equals(CodeEnv)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(envrPor, envImgs);
				else
					popupopenEnv(envrEng, envImgs);
			} else if (keycode.equals(Codehelp)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(helpPor, helpImg);
				else
					popupopenEnv(helpEng, helpImg);
			} else if (keycode.equals(CodeGreet)) {
				if (SAPE.lang.equals("P"))
					popupopenEnv(greetingPor, greetImgPort);
				else
					popupopenEnv(greetingEng, greetImg);
			} else {
				// The fallback for anything that is not a known code, such as dialog picks and
				// Yes/No. For example, "Dog" inserted at cursor 0 in "x" gives "Dogx", with no
				// space added.
				editabletext.insert(start, keycode);
			}

		}
	}

	/**
	 * Lists plain strings in a single-choice AlertDialog; tapping an item passes its text to
	 * OnKeyevent, which inserts it at the cursor, while Cancel only dismisses.
	 */
	void popupopen(final String[] arrays) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String cancel = "Cancel";
		if (SAPE.lang.equals("P"))
			cancel = "Cancelar";
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.select_dialog_singlechoice);
		for (int i = 0; i < arrays.length; i++)
			arrayAdapter.add(arrays[i]);
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strName = arrayAdapter.getItem(which);
						OnKeyevent(strName);
					}
				});
		builder.show();
	}

	/**
	 * The position clicked maps back into arrays because arrlist is filled in the same index
	 * order. The dialog is dismissed before OnKeyevent runs, so the label goes to the focused
	 * EditText of the activity window.
	 */
	void popupopenEnv(final String[] arrays, final int[] img) {
		ArrayList<ModelDialogCat> arrlist = new ArrayList<ModelDialogCat>();
		ModelDialogCat modDC;
		for (int i = 0; i < arrays.length; i++) {
			modDC = new ModelDialogCat();
			// img[i] is read for every label index, so an image array shorter than its labels
			// would throw ArrayIndexOutOfBoundsException at this point.
			modDC.setImage(img[i]);
			modDC.setName(arrays[i]);
			arrlist.add(modDC);
		}
		final Dialog dialog1 = new Dialog(KeyboardTherapy.this);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.dialog_custom);

		ListView list = (ListView) dialog1.findViewById(R.id.List);
		// Each call creates a new CustomAdapter over a new list and stores it in the adapter
		// field.
		this.adapter = new CustomAdapter(this, arrlist);
		list.setAdapter(adapter);
		dialog1.show();
		// The Cancel button is looked up after show and relabelled for Portuguese; it closes the
		// list without inserting anything.
		Button cancel = (Button) dialog1.findViewById(R.id.btncancel);
		if (SAPE.lang.equals("P"))
			cancel.setText("Cancelar");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog1.dismiss();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long len) {
				dialog1.dismiss();
				String strName = arrays[position];
				OnKeyevent(strName);
			}
		});
	}

	/**
	 * Runs sendMessage on a background thread with a translucent progress dialog shown on the UI
	 * thread around it; it reads and writes the outer activity's fields rather than passing data
	 * through its parameters.
	 */
	public class UploaderAsynSendMessage1 extends AsyncTask<String, Void, Object> {
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = new Dialog(KeyboardTherapy.this, android.R.style.Theme_Translucent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progresss);
			// The dialog can be cancelled, but the cancel listener is empty, so cancelling only
			// hides the spinner and the request keeps running.
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Object result) {
			// The progress dialog is dismissed first, so it closes whether or not a usable
			// response arrived. An empty resvalue1 skips all feedback.
			dialog.dismiss();
			if(!TextUtils.isEmpty(resvalue1)){
				Log.d("result ", resvalue1);
				// parse json data from the server response
				try {
					JSONObject jObject = new JSONObject(resvalue1);
					// getString throws when "status" is absent, and that exception lands in the
					// outer catch. Only the value "S" counts as success; any other value does
					// nothing visible.
					String res = jObject.getString("status");
					if(res.equals("S"))
					{
						edittxt.setText("");
						// The notification sound plays in its own try, so a failure to get or play
						// the ringtone still lets the confirmation toast show.
						try {
							Uri notification = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									getApplicationContext(), notification);
							r.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
						LinearLayout layout = new LinearLayout(KeyboardTherapy.this);
						layout.setBackgroundColor(Color.GREEN);
						layout.setPadding(20, 20, 20, 20);
						// Custom toast layout
						TextView tv = new TextView(KeyboardTherapy.this);

						tv.setTextColor(Color.RED);

						tv.setTextSize(15);
						tv.setGravity(Gravity.CENTER_VERTICAL);
						if (SAPE.lang.matches("P")) {
							tv.setText("mensagem enviada com sucesso");
						} else {
							tv.setText("Message sent successfully");
						}
						layout.addView(tv);
						Toast toast = new Toast(KeyboardTherapy.this);
						toast.setView(layout);
						// The custom toast shows red text on a green layout, placed at the bottom
						// with a 250-pixel vertical offset and text chosen by SAPE.lang.
						toast.setGravity(Gravity.BOTTOM, 0, 250);
						toast.show();
					}} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		@Override
		protected Object doInBackground(String... uri) {
			sendMessage();
			return null;
		}
	}
}

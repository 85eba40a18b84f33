/*
 * Static registry holding one controller per model type, so callers share a single instance and
 * its cached DAO. init fills every field and is called from ESchoolApplication.onCreate; before
 * that call, each field is null.
 */
package net.norroria.android.controller;

import net.norroria.android.ESchoolApplication;

public class Controllers {

	public static AvatarController avatars;
	public static ChildrenController children;
	public static ClassesController childClasses;

	public static HomeworkController homework;
	public static MessagesController messages;
	public static NoticesController notices;

	public static PersonsController persons;
	public static SelfInfoController selfInfo;
	public static SettingsController settings;

	public static TeachingClassesController teachingClasses;

	public static void init(ESchoolApplication app) {
		// The constructors only store the model class, so no database access happens until a query
		// runs.
		avatars = new AvatarController();
		children = new ChildrenController();
		childClasses = new ClassesController();

		homework = new HomeworkController();
		messages = new MessagesController();
		notices = new NoticesController();

		persons = new PersonsController();
		selfInfo = new SelfInfoController();
		settings = new SettingsController();

		teachingClasses = new TeachingClassesController();
	}

}

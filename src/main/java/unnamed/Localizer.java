/*
 * Maps fixed English interface strings to text in the chosen language, and supplies a per-language
 * "about" text as JSON. setLanguage checks an index against the two-entry name list, stores it and
 * rebuilds the lookup table. translate builds that table on first use if needed, then returns the
 * matching entry or, when there is none, its own argument. Only index 0 fills the table, so under
 * index 1, or before any language is chosen, every lookup returns its key. getAboutJson reads the
 * same static index directly and never touches the table; all state is static and shared by every
 * caller.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every member is static, so callers use the class directly and all of them share one active
 * language and one table.
 */
public final class Localizer {
    
    /**
     * Maps English key text to translated text for the current language. It is null until the
     * first load, and each load replaces it with a fresh table, so entries from an earlier
     * language never carry over after a switch.
     */
    private static Hashtable translations = null;

    /**
     * Only the length of this array is read: it limits the indexes setLanguage accepts to 0 and 1.
     * Index 0 selects the filled table and the first getAboutJson text; index 1 selects the empty
     * table and the second text.
     */
    private static String[] languageNames = {
        "RU", "EN"
    };
    
    /**
     * -1 means no language has been chosen yet. In that state translate returns keys unchanged and
     * getAboutJson returns null, because neither checks against 0 or 1 succeeds.
     */
    private static int languageIndex = -1;
    
    /**
     * Returns -1 if no call to setLanguage has ever passed the range check; otherwise 0 or 1.
     */
    public final static int getLanguage() {
        return Localizer.languageIndex;
    }
    
    /**
     * Switches the active language and rebuilds the table. An index outside 0 to length minus one
     * is ignored without any signal, leaving the previous language and table in place. Example:
     * with two names, setLanguage(2) does nothing, while setLanguage(0) from -1 stores 0 and fills
     * the table.
     */
    public final static void setLanguage(int i) {
        // Passing the current index again skips the rebuild, which for index 0 would otherwise
        // mean inserting every entry again for no change.
        if (languageIndex != i) {
            if (i >= 0 && i < languageNames.length) {
                // The index must be stored before loading, because loadTranslations chooses what
                // to fill by reading languageIndex, not from a parameter.
                languageIndex = i;
                // Rebuilding at the moment of the switch keeps the table in step with the index,
                // so translate only has to check for null before a lookup.
                loadTranslations();
            }
        }
    }
    
    // English is the base language: only Russian needs a table, other languages leave it empty.
    private static void loadTranslations() {
        // Any exception raised while building is caught here, so callers of setLanguage and
        // translate never receive it.
        try {
            // The new table is assigned before it is filled. If a put failed partway, the partly
            // filled table would stay in use and any key not yet added would translate to itself.
            translations = new Hashtable();
            // Index 0 is the first name in languageNames; any other index, -1 included, leaves the
            // fresh table empty.
            if (languageIndex == 0) {
                // Keys must match the exact English text callers pass to translate, including
                // case, punctuation and embedded newlines. Hashtable lookup compares with String
                // equals, so "Sec" would not find the "sec" entry and would come back unchanged.
                translations.put("Users", "Пользователи");
translations.put("Send a Message", "Отправить сообщение");
translations.put("Title", "Заголовок");
translations.put("Previous Page", "Предыдущая страница");
translations.put("My Posts", "Мои записи");
translations.put("Captcha code", "Код на картинке");
translations.put("sec", "сек");
translations.put("Press any key to start", "Нажмите любую клавишу, чтоб начать");
translations.put("No Tags", "Нет отметок");
translations.put("All Audio Files", "Все аудиозаписи");
translations.put("Video file has been added", "Видеозапись добавлена");
translations.put("Subscriptions", "Подписки");
translations.put("Undo", "Восстановить");
translations.put("Remove from Friends", "Удалить из друзей");
translations.put("Unknown responce code", "Неизвестный код ответа");
translations.put("Unread", "Непрочитанные");
translations.put("Incorrect email/password combination", "Неправильный e-mail или пароль");
translations.put("Check for updates", "Проверить обновления");
translations.put("Only my friends", "Только друзья");
translations.put("Messages History", "История переписки");
translations.put("Videos Of", "Видеозаписи с");
translations.put("New Post", "Новая запись");
translations.put("New photos count", "Новых фотографий");
translations.put("Press Ok key", "Нажмите клавишу 'Ок'");
translations.put("Menu", "Меню");
translations.put("Inbox", "Полученные");
translations.put("Please enter note text", "Пожалуйста введите текст заметки");
translations.put("English", "Английский");
translations.put("Press Left key", "Нажмите клавишу 'Влево'");
translations.put("Who can leave comments on this note?", "Кто может комментировать эту заметку?");
translations.put("Homepage", "Домашняя страница");
translations.put("Send SMS", "Отправить SMS");
translations.put("New photo tags count", "Новых отметок на фото");
translations.put("Upload", "Загрузить");
translations.put("File(s) download error", "Ошибка загрузки файла(ов)");
translations.put("Video Comments", "Комментарии к видео");
translations.put("Large components", "Увеличить компоненты");
translations.put("Attachment", "Вложения");
translations.put("Press Star key", "Нажмите клавишу '*'");
translations.put("Friend Lists", "Списки друзей");
translations.put("Please select an album", "Пожалуйста выберите альбом");
translations.put("Call", "Позвонить");
translations.put("Followers", "Подписчики");
translations.put("No Photos", "Нет фотографий");
translations.put("File(s) uploaded successfully", "Файл(ы) успешно загружен(ы)");
// Keys with an embedded newline hold a real line-break character, so a caller must pass the same
// two-line string for the lookup to find the translation.
translations.put("Session Expired.\nTry to reconnect?", "Сессия истекла.\nПопробовать подключиться заново?");
translations.put("Comments", "Комментарии");
translations.put("Video", "Видеозапись");
translations.put("People Who Liked This", "Люди, которым это понравилось");
translations.put("Help", "Помощь");
translations.put("New Friends", "Новые друзья");
translations.put("Group Posts", "Записи от имени группы");
translations.put("User has been removed from Friend List", "Пользователь был удален из списка друзей");
translations.put("Videos Of Me", "Видеозаписи со мной");
translations.put("Key Mapping", "Кей мэппинг");
translations.put("User Interface", "Интерфейс");
translations.put("Press Right Softkey", "Нажмите 'Правую софт клавишу'");
translations.put("Russian", "Русский");
translations.put("Press Up key", "Нажмите клавишу 'Вверх'");
translations.put("type", "тип");
translations.put("You have the latest version", "У вас последняя версия");
translations.put("More Info", "Подробнее");
translations.put("Who can view this photo album?", "Кто может просматривать этот альбом?");
translations.put("Yes", "Да");
translations.put("Top 10", "Топ 10");
translations.put("All Friends", "Все друзья");
translations.put("DELETED", "УДАЛЕНО");
translations.put("Messages", "Сообщения");
translations.put("Unfollow", "Отписаться от обновлений");
translations.put("Select Album", "Выбрать альбом");
translations.put("Please select a file", "Пожалуйста выберите файл");
translations.put("photos", "фото");
translations.put("No Users", "Нет пользователей");
translations.put("Audio file has been added", "Аудиозапись добавлена");
translations.put("Please select user", "Пожалуйста выберите пользователя");
translations.put("New Message", "Новое сообщение");
translations.put("Posts", "Записи");
translations.put("My Notes", "Мои заметки");
translations.put("Show animation", "Показывать анимацию");
translations.put("Not Enough Disk Space", "Недостаточно места на диске");
translations.put("Outbox", "Отправленные");
translations.put("Keep alive", "Поддерживать подключение");
translations.put("Logout", "Выход");
translations.put("Main Menu", "Главное меню");
translations.put("Next Page", "Следующая страница");
translations.put("Bitmap font small", "Битмап малый");
translations.put("Add to My Videos", "Добавить в Мои видеозаписи");
translations.put("Connection error", "Ошибка соединения");
translations.put("Audio", "Аудиозапись");
translations.put("Language", "Язык");
translations.put("Ok", "Ок");
translations.put("Groups", "Группы");
// The whole two-sentence prompt, line break included, is one key; translating the sentences
// separately would find nothing and return each piece unchanged.
translations.put("Are you sure you want to delete this chat?\nThis action is irreversible.", "Вы действительно хотите удалить этот чат?\nОтменить это действие будет невозможно.");
translations.put("Music", "Музыка");
translations.put("Your post has been sent", "Ваша запись добавлена");
translations.put("Sent from Vklient", "Отправлено из Вклиента");
translations.put("Network", "Сеть");
translations.put("Tagged on Photo", "Отмечены на фото");
translations.put("College/University", "Вуз");
translations.put("City", "Город");
translations.put("I don`t like", "Мне не нравится");
translations.put("Add Document", "Добавить документ");
translations.put("Help Contents", "Содержание справки");
translations.put("online", "онлайн");
translations.put("System font medium", "Системный средний");
translations.put("Forward Messages", "Пересланные сообщения");
translations.put("System font small", "Системный малый");
translations.put("Photo Upload", "Загрузка фото");
translations.put("New Photo Tags", "Новые отметки на фото");
translations.put("version", "версия");
translations.put("Home phone", "Дом. телефон");
translations.put("Select File", "Выберите файл");
translations.put("Operation prohibited by privacy settings", "Операция запрещена настройками приватности");
translations.put("Add Photos", "Добавить фото");
translations.put("Request Rejected", "Заявка отклонена");
translations.put("No", "Нет");
translations.put("Login", "Войти");
translations.put("Send", "Отправить");
translations.put("Note Comments", "Комментарии к заметке");
translations.put("Photos Of", "Фотографии с");
translations.put("Reload", "Обновить");
translations.put("Chat", "Чат");
translations.put("Please enter note title", "Пожалуйста введите заголовок заметки");
translations.put("Album", "Альбом");
translations.put("Delete", "Удалить");
translations.put("Close", "Закрыть");
translations.put("Press Right key", "Нажмите клавишу 'Вправо'");
translations.put("Dialogs", "Диалоги");
translations.put("Add to My Music", "Добавить в Мои Аудиозаписи");
translations.put("Post Comments", "Комментарии к записи");
translations.put("Your note has been published", "Ваша заметка опубликована");
translations.put("All users", "Все пользователи");
translations.put("Wall", "Стена");
translations.put("Font", "Шрифт");
translations.put("Files Not Available", "Файлы недоступны");
translations.put("Press Left Softkey", "Нажмите 'Левую софт клавишу'");
translations.put("View All Videos", "Все видеозаписи");
translations.put("Document", "Документ");
translations.put("Close App", "Закрыть приложение");
translations.put("quality", "качество");
translations.put("Wiki Pages", "Вики страницы");
translations.put("Request Approved", "Заявка принята");
translations.put("Are you sure you want to remove this document?", "Вы уверены, что хотите удалить документ?");
translations.put("Read file system exception", "Ошибка чтения файловой системы");
translations.put("Your Status", "Ваш статус");
translations.put("Press Down key", "Нажмите клавишу 'Вниз'");
translations.put("Bitmap font medium", "Битмап средний");
translations.put("Videos", "Видеозаписи");
translations.put("Sound effects", "Звуковые эффекты");
translations.put("Add Comment", "Добавить комментарий");
translations.put("Enter captcha code", "Введите код на картинке");
translations.put("System font large", "Системный большой");
translations.put("Notes", "Заметки");
translations.put("Posted from Vklient", "Опубликовано с помощью Вклиент");
translations.put("Are you sure you want to clear the whole message history between this user and you?\nThis action is irreversible.", "Вы действительно хотите удалить всю переписку с данным пользователем?\nОтменить это действие будет невозможно.");
translations.put("Completed", "Завершено");
translations.put("Add to Friends", "Добавить в друзья");
translations.put("News", "Новости");
translations.put("No Data", "Нет данных");
translations.put("Select", "Выбрать");
translations.put("Tagged List", "Список отметок");
translations.put("Your comment has been added", "Ваш комментарий добавлен");
translations.put("Are you sure you want to delete this album?", "Вы действительно хотите удалить этот альбом?");
translations.put("New Note", "Новая заметка");
translations.put("Search", "Поиск");
translations.put("E-mail", "E-mail");
translations.put("Birthday", "День рождения");
translations.put("No Documents", "Нет документов");
translations.put("About", "О программе");
translations.put("Press Hash key", "Нажмите клавишу '#'");
translations.put("Back", "Назад");
translations.put("Request redirected too many times", "Запрос перенаправлен слишком много раз");
translations.put("New Status", "Новый статус");
translations.put("Session Expired", "Сессия истекла");
translations.put("Open", "Открыть");
translations.put("Read file system security exception", "Ошибка доступа при чтении файловой системы");
translations.put("Create an Album", "Создать альбом");
translations.put("Change Account", "Изменить аккаунт");
translations.put("File was saved", "Файл сохранен");
translations.put("Friend Requests", "Заявки в друзья");
translations.put("No Comments", "Нет комментариев");
translations.put("No Messages", "Нет сообщений");
translations.put("Please select language", "Пожалуйста выберите язык");
translations.put("Send Message", "Отправить сообщение");
translations.put("Are you sure you want to delete this note?", "Вы действительно хотите удалить эту заметку?");
translations.put("Friends", "Друзья");
translations.put("Your Comment", "Ваш комментарий");
translations.put("Photos Of Me", "Фотографии со мной");
translations.put("Your message has been sent", "Ваше сообщение отправлено");
translations.put("Tagged on Video", "Отмечены на видеозаписи");
translations.put("Please enter message text", "Пожалуйста введите текст сообщения");
translations.put("File(s) upload error", "Ошибка загрузки файла(ов)");
translations.put("Photo Comments", "Комментарии к фото");
translations.put("File", "Файл");
translations.put("My friends and friends of friends", "Друзья и друзья друзей");
translations.put("All Posts", "Все записи");
translations.put("Your comment is too short", "Ваш комментарий слишком короткий");
translations.put("Keep alive delay", "Таймаут пинга");
translations.put("Note", "Заметка");
translations.put("Friends Online", "Друзья в сети");
translations.put("of", "из");
translations.put("No Wiki Pages", "Нет Wiki страниц");
translations.put("New Photos", "Новые фотографии");
translations.put("Edit Note", "Редактировать заметку");
translations.put("Edit", "Редактировать");
translations.put("Document Upload", "Загрузка документа");
translations.put("Text", "Текст");
translations.put("File Upload", "Загрузка файла");
translations.put("No Notes", "Нет заметок");
translations.put("Message", "Сообщение");
translations.put("offline", "оффлайн");
translations.put("Photo", "Фотография");
translations.put("Save", "Сохранить");
translations.put("Last News", "Последние новости");
translations.put("New Wall Posts", "Новые записи со стен");
translations.put("New friends count", "Новых друзей");
translations.put("Department", "Факультет");
translations.put("New Comment", "Новый комментарий");
translations.put("No Files", "Нет файлов");
translations.put("Please enter album title", "Пожалуйста введите заголовок альбома");
translations.put("Mobile phone", "Моб. телефон");
translations.put("Photos Upload", "Загрузка фотографий");
translations.put("Authorization", "Авторизация");
translations.put("Friends Notes", "Заметки друзей");
translations.put("All rights reserved", "Все права защищены.");
translations.put("Please enter comment text", "Пожалуйста введите текст комментария");
translations.put("No Friend Lists", "Нет списков друзей");
translations.put("Can not init session", "Невозможно открыть сессию");
translations.put("I like", "Мне нравится");
translations.put("Are you sure you want to close application?", "Вы действительно хотите закрыть приложение?");
translations.put("Open in Browser", "Открыть в браузере");
translations.put("Password", "Пароль");
translations.put("Select Folder", "Выберите папку");
translations.put("Description", "Описание");
translations.put("Albums", "Альбомы");
translations.put("Edited", "Изм.");
translations.put("Message history cleared", "История переписки удалена");
translations.put("Who can read this note?", "Кто может читать эту заметку?");
translations.put("Documents", "Документы");
translations.put("USER_API Server Unavailable", "Сервер USER_API недоступен");
translations.put("Load large photos", "Загружать большие фото");
translations.put("Subject", "Тема");
translations.put("To", "Кому");
translations.put("Wiki Page", "Wiki страница");
translations.put("Profile", "Профиль");
translations.put("Only me", "Только я");
translations.put("Error", "Ошибка");
translations.put("Remember me", "Запомнить меня");
translations.put("Mutual Friends", "Общие друзья");
translations.put("View All Photos", "Обзор фотографий");
translations.put("This program is freeware", "Эта программа бесплатна.");
translations.put("Cancel", "Отмена");
translations.put("No Albums", "Нет альбомов");
translations.put("New Photos Of Me", "Новые фотографии со мной");
translations.put("New Notes", "Новые заметки");
translations.put("Photos", "Фотографии");
translations.put("My Friends' Notes", "Заметки друзей");
translations.put("Your request has been sent", "Ваш запрос был отправлен");
translations.put("Forward Message", "Пересланное сообщение");
translations.put("Request is cancelled", "Запрос отменен");
translations.put("News Feed", "Лента новостей");
translations.put("New version available. Update?", "Доступна новая версия. Обновить?");
translations.put("Who can comment on these photos?", "Кто может комментировать фотографии?");
translations.put("Settings", "Настройки");
translations.put("Group Members", "Участники группы");
translations.put("No News", "Нет новостей");
translations.put("No Music", "Нет аудиозаписей");
translations.put("No Groups", "Нет групп");
translations.put("Reject Request", "Отклонить запрос");
translations.put("No Posts", "Нет записей");
translations.put("No Video", "Нет видеозаписей");
translations.put("Vklient", "Вклиент");
translations.put("John Doe", "Джон Доу");
translations.put("High-definition", "Высокое качество");
translations.put("By duration", "По длительности");
// The key is the entire paragraph, so the caller has to supply it character for character; the
// translated value carries its own newline after the heading line.
translations.put("Security check\nYou are trying to log in from an unusual place. To confirm that you are the owner of the page, please enter the last 4 digits of the phone number that you have linked to the page.", "Валидация нового места\nВы пытаетесь зайти из необычного места. Чтобы подтвердить, что Вы действительно являетесь владельцем страницы, пожалуйста, укажите последние 4 цифры номера телефона, к которому привязана страница.");
translations.put("Last 4 digits", "Последние 4 цифры");
translations.put("Confirm", "Подтвердить");
translations.put("Use HTTPS", "Использовать HTTPS");
// The escaped quotes are plain quote characters inside the key and value, so the text passed in
// must contain them around Use HTTPS in the same places.
translations.put("Why can't I sign in?\n\n1. Make sure you have entered your login and password correctly.\n2. The password must not contain russian characters.\n3. Make sure your network settings are correct.\n4. If you have certificate error you may try to check-off \"Use HTTPS\" option from Settings menu.\n5. Your phone should support Multiple Cookies.", "Почему я не могу войти в аккаунт?\n\n1. Убедитесь что вы правильно вводите логин и пароль.\n2. Пароль не должен содержать русских символов.\n3. Убедитесь в правильности настроек интернета.\n4. Если у вас возникает ошибка сертификата вы можете попробовать выключить опцию \"Использовать HTTPS\" в меню Настройки.\n5. Ваш телефон должен поддерживать Multiple Cookies.");
translations.put("Invalid album id", "Неправильный id альбома");
translations.put("Unknown error occurred", "Неизвестная ошибка");
translations.put("Application is disabled. Enable your application or use test mode", "Приложение отключено. Включите ваше приложение или используйте тестовый режим");
translations.put("Incorrect signature", "Неправильная подпись");
translations.put("User authorization failed", "Ошибка авторизации пользователя");
translations.put("Too many requests per second", "Слишком много запросов в секунду");
translations.put("Permission to perform this action is denied by user", "Доступ к этому действию запрещен пользователем");
translations.put("Invalid user ids", "Неправильные ids пользователей");
translations.put("Access to user's friends list denied", "Доступ к спискам друзей запрещен");
translations.put("Invalid user id", "Неправильный id пользователя");
// This key was already put earlier with the same value; Hashtable.put replaces the earlier value,
// so the table still holds one entry for it and lookups give the same result.
translations.put("Invalid album id", "Неправильный id альбома");
translations.put("Access denied", "Доступ запрещен");
translations.put("One of the parameters specified was missing or invalid", "Один из параметров отсутствует или неправильный");
translations.put("Invalid message", "Неправильное сообщение");
translations.put("Flood control enabled for this action", "Флуд контроль включен для этого действия");
translations.put("Access to note denied", "Доступ к заметке запрещен");
translations.put("Note not found", "Ни одна заметка не найдена");
translations.put("You can't comment this note", "Вы не можете комментировать эту заметку");
translations.put("Access to comment denied", "Доступ к комментарию запрещен");
translations.put("Access to adding post denied", "Доступ к публикации сообщения запрещен");
translations.put("Access to wall's post denied", "Доступ к записям стены запрещен");
translations.put("Access to post comments denied", "Доступ к комментариям записи запрещен");
translations.put("Wall post is already liked", "Вы уже отмечали эту запись как понравившуюся");
translations.put("Wall post is already published", "Запись уже опубликавана");
translations.put("Wall post is already unliked", "Вы уже отмечали эту запись как непонравившуюся");
translations.put("Access to status denied", "Доступ к статусу запрещен");
translations.put("Access to the groups list is denied due to the user's privacy settings.", "Доступ к списку групп запрещен пользователем");
translations.put("Access to adding post denied: access to the wall is closed", "Доступ к добавлению записи на стену запрещен");
translations.put("Access to status replies denied", "Доступ запрещен");
            }
        } catch (Exception e) {
            // The message prefix and the exception go to Log.error. translations keeps whatever
            // table was assigned before the failure and is not reset to null, so the next
            // translate does not retry the load.
            Log.error("load lang error: ", e);
        }
    }

    /**
     * Returns the text for key in the active language, or key itself when the table has no entry.
     * Example: with index 0, translate("Menu") gives "Меню"; with index 1 it gives "Menu" because
     * the table is empty; an unlisted key such as "Unlisted" comes back unchanged in either
     * language.
     */
    public final static String translate(String key) {
        // This first-use load covers callers that translate before any setLanguage call. With
        // languageIndex still -1 it builds an empty table, so every result equals its key until a
        // language is set. Without it, get on a null table would throw NullPointerException.
        if (translations == null) loadTranslations();
        String __translation;
        // The null check comes after the load, so the table exists even on this path, and before
        // get, because Hashtable.get throws NullPointerException for a null key.
        if (key == null) return null;
        // Every stored value is a String literal, so the cast holds. A null from get means no
        // entry, which leads to the fallback below.
        if ((__translation = (String) translations.get(key)) != null) return __translation;
        // Returning the key unchanged makes English the fallback for every miss, so callers always
        // get displayable text and never null for a non-null key.
        return key;
    }

    /**
     * Returns a JSON array of seven objects, each with title and text fields, describing the app,
     * its controls and its settings. The text is built from literals chosen by languageIndex, not
     * from the translation table, and the method returns null for any index other than 0 or 1,
     * including -1 before a language is set.
     */
    public final static String getAboutJson() {
        if (languageIndex == 0) {
            // In the Java source, each doubled backslash before n becomes a backslash followed by
            // n in the returned string. That is the JSON escape for a line break, so a JSON parser
            // turns the Control and Settings texts into one line per key or option.
            return "[{\"title\":\"О программе\", \"text\":\"Мобильный клиент социальной сети 'В Контакте'.\"}, "
                        + "{\"title\":\"Безопасность\", \"text\":\"Приложение использует официальное API и абсолютно безопасно.\"}, "
                        + "{\"title\":\"Преимущества\",\"text\":\"Простой интерфейс, большая функциональность, малое потребление трафика, поддержка практически всех телефонов с j2me.\"}, "
                        + "{\"title\":\"Гарантийные обязательства\",\"text\":\"Это программное обеспечение и сопутствующие файлы предоставляются такими 'как они есть' и без гарантий по эксплуатации или иных гарантий, выраженных или подразумеваемых.\"}, "
                        + "{\"title\":\"Управление\", \"text\":\"Вверх: '2' или клавиша курсора 'вверх'\\n"
                        + "Вниз: '8' или клавиша курсора 'вниз'\\n"
                        + "Влево: '4' или клавиша курсора 'влево'\\n"
                        + "Вправо: '6' или клавиша курсора 'вправо'\\n"
                        + "Меню: '1' или левая софт клавиша\\n"
                        + "Назад: '3' или правая софт клавиша\\n"
                        + "Ok: '5' или клавиша курсора 'ок'\\n"
                        + "В Главное Меню: нажать и удерживать правую софтклавишу 2 сек.\"}, "
                        + " {\"title\":\"Настройки\", \"text\":\"Большие превью фотографий - включает загрузку больших превью при просмотре фотографий.\\n"
                        + "Использовать HTTPS - включает использование https в приложении.\\n"
                        + "Поддерживать подключение - включает периодическую отправку пакетов на сервер для поддержания подключения.\\n"
                        + "Таймаут пинга - устанавливает периодичность отправки пинг пакетов на сервер.\\n"
                        + "Показывать анимацию - включает анимацию в приложении.\\n"
                        + "Увеличить компоненты - увеличивает размер компонентов в 2 раза.\\n"
                        + "Звуковые эффекты - включает звук в приложении.\\n"
                        + "Шрифт - устанавливает шрифт используемый в приложении.\\n"
                        + "Кей мэппинг - позволяет настроить клавиши управления.\"}, "
                        + "{\"title\":\"Решение проблем\", \"text\":\"Если вы заметили ошибку или есть пожелания как улучшить программу вы можете оставить комментарий на официальном сайте программы или в группе на сайте 'В Контакте'.\"}]";
        }
        // The English array keeps the same seven sections in the same order as the Russian one, so
        // code that reads the objects by position finds the matching section in either language.
        if (languageIndex == 1) {
            return "[{\"title\":\"About\", \"text\":\"Mobile client of social network 'V Kontakte'.\"}, "
                        + "{\"title\":\"Security\", \"text\":\"Application uses official API and absolutely secure.\"}, "
                        + "{\"title\":\"Advantages\",\"text\":\"Simple interface, a lot of functionality, minimum traffic usage, support almost all j2me phones.\"}, "
                        + "{\"title\":\"Warranty\",\"text\":\"This product is provided 'as is' without any warranty of any kind.\"}, "
                        + "{\"title\":\"Control\", \"text\":\"Up: '2' or cursor button 'Up'\\n"
                        + "Down: '8' or cursor button 'Down'\\n"
                        + "Left: '4' or cursor button 'Left'\\n"
                        + "Right: '6' or cursor button 'Right'\\n"
                        + "Menu: '1' or left softkey\\n"
                        + "Back: '3' or right softkey\\n"
                        + "Ok: '5' or cursor button 'Ok'\\n"
                        + "Home: hold on right softkey for 2 seconds.\"}, "
                        + " {\"title\":\"Settings\", \"text\":\"Load large photos - enable large photo preview.\\n"
                        + "Use HTTPS - enable https in application.\\n"
                        + "Keep alive - enable ping packets sending on server to keep connection alive.\\n"
                        + "Keep alive delay - timeout of ping packets sending.\\n"
                        + "Show animation - enable animation in application.\\n"
                        + "Large components - this will enlarge ui components in application (useful for touch phones).\\n"
                        + "Sound Effects - enable sound effects in application.\\n"
                        + "Font - this will set font in application.\\n"
                        + "Key Mapping - you can adjust key actions using this feature.\"}, "
                        + "{\"title\":\"Trouble Shooting\", \"text\":\"If you found an error or you have some ideas how to improve this application you can post a comment on program website.\"}]";
        }
        // Reached only when no language has been set or the index is outside 0 and 1, so callers
        // must handle a null result.
        return null;
    }
}
